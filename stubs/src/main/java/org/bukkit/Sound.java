// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit;

/** The 1.12 sound names this project plays. */
public enum Sound {
    BLOCK_NOTE_BASS,
    BLOCK_NOTE_BELL,
    BLOCK_NOTE_CHIME,
    ENTITY_ENDERMEN_TELEPORT,
    ENTITY_WITHER_DEATH,
    ENTITY_WITHER_SPAWN
}
