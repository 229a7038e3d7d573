// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/** A location as "world;x;y;z;yaw;pitch" text and back. */
public final class LocationUtils {
    private LocationUtils() {
    }

    public static String parseLocationToString(Location location, boolean withRotation) {
        String text = location.getWorld().getName() + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ();
        return withRotation ? text + ";" + location.getYaw() + ";" + location.getPitch() : text;
    }

    public static Location getLocationFromString(String text) {
        String[] parts = text.split(";");
        float yaw = parts.length > 5 ? Float.parseFloat(parts[4]) : 0f;
        float pitch = parts.length > 5 ? Float.parseFloat(parts[5]) : 0f;
        return new Location(Bukkit.getWorld(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                Double.parseDouble(parts[3]), yaw, pitch);
    }
}
