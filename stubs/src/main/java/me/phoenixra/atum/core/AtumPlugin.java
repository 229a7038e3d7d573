// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core;

import java.io.File;
import java.util.List;

import me.phoenixra.atum.core.command.AtumCommand;
import me.phoenixra.atum.core.config.Config;
import me.phoenixra.atum.core.scheduler.Scheduler;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A plug-in built on AtumAPI. On enable: config.yml and lang.yml are copied from the jar to the
 * data folder and loaded, the listeners are registered, then the commands are built and
 * registered, then handleEnable runs. On disable, handleDisable runs.
 */
public abstract class AtumPlugin extends JavaPlugin {
    private final Scheduler scheduler = new Scheduler(this);
    private Config configYml;
    private Config langYml;

    @Override
    public final void onEnable() {
        saveResource("config.yml", false);
        saveResource("lang.yml", false);
        configYml = new Config(new File(getDataFolder(), "config.yml"));
        langYml = new Config(new File(getDataFolder(), "lang.yml"));
        for (Listener listener : loadListeners()) {
            getServer().getPluginManager().registerEvents(listener, this);
        }
        for (AtumCommand command : loadPluginCommands()) {
            command.register();
        }
        handleEnable();
    }

    @Override
    public final void onDisable() {
        handleDisable();
    }

    protected abstract void handleEnable();

    protected abstract void handleDisable();

    protected abstract List<AtumCommand> loadPluginCommands();

    protected abstract List<Listener> loadListeners();

    protected abstract int getAtumAPIVersion();

    public Config getConfigYml() {
        return configYml;
    }

    public Config getLangYml() {
        return langYml;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }
}
