// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.misc;

import java.util.logging.Level;

import me.phoenixra.atum.core.AtumPlugin;

/** Runs a task and logs what it throws, with the task's name and description. */
public class AtumDebugger {
    private final AtumPlugin plugin;
    private final String taskName;
    private final String description;

    public AtumDebugger(AtumPlugin plugin, String taskName, String description) {
        this.plugin = plugin;
        this.taskName = taskName;
        this.description = description;
    }

    public void start(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, taskName + ": " + description + " failed", e);
        }
    }
}
