// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
