// The stand-in Minecraft server: a console host that loads plug-in jars; not the real server.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/** A player; what they are sent is printed as "[name] text". */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private volatile Location location;
    private volatile boolean online;

    public StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = offlineUUID(name);
        this.location = new Location(server.getWorld("world"), 0.5, 64, 0.5, 0f, 0f);
    }

    /** The id an offline-mode server gives the name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + String.valueOf(message).replace("\n", "\n[" + name + "] "));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isDefaultPermission(permission);
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound.name());
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location to) {
        if (!Thread.currentThread().getName().equals("Server thread")) {
            throw new IllegalStateException("Asynchronous player teleport");
        }
        location = to;
        server.print("[" + name + "] teleported to " + to);
        return true;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        // no damage is dealt on the stand-in server, so there is nothing to switch
    }

    @Override
    public String toString() {
        return name;
    }
}
