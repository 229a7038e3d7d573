// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit;

public interface World {
    String getName();
}
