// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Tasks on the server's main thread, later on it (20 ticks a second), or on another thread. */
public interface BukkitScheduler {
    void runTask(Plugin plugin, Runnable task);

    void runTaskLater(Plugin plugin, Runnable task, long delayTicks);

    void runTaskAsynchronously(Plugin plugin, Runnable task);
}
