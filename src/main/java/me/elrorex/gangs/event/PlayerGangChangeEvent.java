/*
 * Player event that carries the GangUser record of a player whose gang has changed, and call()
 * passes the Bukkit dispatch to the plugin's scheduler as a task.
 */
package me.elrorex.gangs.event;

import me.elrorex.gangs.Gang;
import me.elrorex.gangs.dataobject.GangUser;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerGangChangeEvent extends PlayerEvent {

    /**
     * Bukkit looks up handlers through the static getHandlerList, so every instance shares this
     * list.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    /**
     * The record handed in is returned as is by getGangUser.
     */
    private GangUser gangUser;

    public PlayerGangChangeEvent(Player who, GangUser gangUser) {
        super(who);
        this.gangUser = gangUser;
    }


    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    public void call() {
        Gang.getPlugin().getScheduler().run(() -> {
            Bukkit.getPluginManager().callEvent(this);
        });
    }

    public GangUser getGangUser() {
        return gangUser;
    }
}
