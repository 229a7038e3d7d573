// Stand-in for the Bukkit API (the Minecraft server), written from this project's callers; not the real API.
package org.bukkit.event;

/** Each event class holds one; the stand-in plug-in manager keeps the registrations itself. */
public class HandlerList {
}
