// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.scheduler;

import me.phoenixra.atum.core.AtumPlugin;

/** The plug-in's tasks, through the server's scheduler. */
public class Scheduler {
    private final AtumPlugin plugin;

    public Scheduler(AtumPlugin plugin) {
        this.plugin = plugin;
    }

    /** Runs the task on the server's main thread. */
    public void run(Runnable task) {
        plugin.getServer().getScheduler().runTask(plugin, task);
    }

    /** Runs the task on the main thread after the given ticks (20 a second). */
    public void runLater(long ticks, Runnable task) {
        plugin.getServer().getScheduler().runTaskLater(plugin, task, ticks);
    }

    /** Runs the task off the main thread. */
    public void runAsync(Runnable task) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, task);
    }
}
