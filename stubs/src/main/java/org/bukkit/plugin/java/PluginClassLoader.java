// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads one plug-in jar, and gives the plug-in's main class what it needs while it is built. */
public class PluginClassLoader extends URLClassLoader {
    private static final ThreadLocal<PluginClassLoader> INITIALIZING = new ThreadLocal<>();

    final Server server;
    final PluginDescriptionFile description;
    final File dataFolder;
    final Logger logger;

    public PluginClassLoader(File jar, ClassLoader parent, Server server, PluginDescriptionFile description,
            File dataFolder, Logger logger) throws java.net.MalformedURLException {
        super(new URL[]{jar.toURI().toURL()}, parent);
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    /** Builds the main class named in plugin.yml. */
    public JavaPlugin createPlugin() throws ReflectiveOperationException {
        INITIALIZING.set(this);
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, this).getDeclaredConstructor().newInstance();
        } finally {
            INITIALIZING.remove();
        }
    }

    static PluginClassLoader initializing() {
        PluginClassLoader loader = INITIALIZING.get();
        if (loader == null) {
            throw new IllegalStateException("A plug-in is built by the server's plug-in loader only");
        }
        return loader;
    }
}
