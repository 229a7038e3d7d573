// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in's main class. Description, logger and server are set when it is built, so a subclass
 * may read them in its field initialisers.
 */
public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader loader = PluginClassLoader.initializing();
    private boolean enabled;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Switches the plug-in on or off, calling onEnable or onDisable when that changes it. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return loader.description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return loader.description;
    }

    @Override
    public final Logger getLogger() {
        return loader.logger;
    }

    @Override
    public final Server getServer() {
        return loader.server;
    }

    public final File getDataFolder() {
        return loader.dataFolder;
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = loader.server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A file from the plug-in's own jar, or null. */
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a file from the jar into the data folder, keeping an existing copy unless told to replace it. */
    public void saveResource(String name, boolean replace) {
        File target = new File(getDataFolder(), name);
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream in = getResource(name)) {
            if (in == null) {
                throw new IllegalArgumentException("The jar holds no " + name);
            }
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + name, e);
        }
    }
}
