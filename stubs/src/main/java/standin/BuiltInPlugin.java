// The stand-in Minecraft server: a console host that loads plug-in jars; not the real server.
package standin;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** A plug-in the stand-in server carries itself (the stand-in Vault and PlaceholderAPI). */
public class BuiltInPlugin implements Plugin {
    private final String name;
    private final Server server;

    public BuiltInPlugin(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    @Override
    public Server getServer() {
        return server;
    }
}
