/*
 * Carries the ids of two gangs that have just formed an alliance to Bukkit listeners, and call()
 * hands the dispatch to the plugin's scheduler as a task.
 */
package me.elrorex.gangs.event;

import me.elrorex.gangs.Gang;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GangAllianceFormedEvent extends Event {

    /**
     * Bukkit finds an event's handlers through the static getHandlerList, so this one list serves
     * every instance.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    private long gang1;
    private long gang2;

    public GangAllianceFormedEvent(long gang1, long gang2){
        this.gang1 = gang1;
        this.gang2 = gang2;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }

    /**
     * Listeners receive this instance, so they read the gang ids fixed by the constructor.
     */
    public void call() {
        Gang.getPlugin().getScheduler().run(() -> {
            Bukkit.getPluginManager().callEvent(this);
        });
    }

    public long getGang1() {
        return gang1;
    }

    public long getGang2() {
        return gang2;
    }
}
