// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    /** The online player with this id, or null. */
    Player getPlayer(UUID uuid);

    /** The online player whose name is this one or starts with it, ignoring case, or null. */
    Player getPlayer(String name);

    /** The online player with exactly this name, ignoring case, or null. */
    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    Entity getEntity(UUID uuid);

    World getWorld(String name);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    /** The command of this name that a plug-in's plugin.yml declares, or null. */
    PluginCommand getPluginCommand(String name);
}
