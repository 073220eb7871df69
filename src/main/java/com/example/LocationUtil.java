package com.example;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Stores locations in config files as "world,x,y,z,yaw,pitch" and checks them against the
 * cuboids of arenas and the lobby on block coordinates, with inclusive bounds.
 */
final class LocationUtil {
    private LocationUtil() {}

    /**
     * A null location gives null, so config.set removes the key instead of storing it.
     */
    static String serialize(Location location) {
        if (location == null || location.getWorld() == null) return null;
        return location.getWorld().getName() + "," + location.getX() + "," + location.getY() + "," + location.getZ()
                + "," + location.getYaw() + "," + location.getPitch();
    }

    /**
     * A null or empty string, as deleteLobby stores, or a world the server does not have, gives
     * null.
     */
    static Location deserialize(String value) {
        if (value == null || value.isEmpty()) return null;
        // The world name is the first field, so it must not contain a comma.
        String[] parts = value.split(",");
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;
        // Fewer than six fields throws ArrayIndexOutOfBoundsException; a non-number throws
        // NumberFormatException.
        return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
    }

    /**
     * Corners may be given in any order; both corner blocks count as inside.
     */
    static boolean contains(Location corner1, Location corner2, Location location) {
        // Works on block coordinates: with corners at 0 and 20, x 20.9 (block 20) is inside, x
        // 21.0 is not.
        return containsXZ(corner1, corner2, location) && between(corner1.getBlockY(), corner2.getBlockY(), location.getBlockY());
    }

    static boolean containsXZ(Location corner1, Location corner2, Location location) {
        // Both corners and the location must share a non-null world, or the result is false.
        return sameWorld(corner1, corner2) && sameWorld(corner1, location)
                && between(corner1.getBlockX(), corner2.getBlockX(), location.getBlockX())
                && between(corner1.getBlockZ(), corner2.getBlockZ(), location.getBlockZ());
    }

    static boolean sameWorld(Location a, Location b) {
        return a != null && b != null && a.getWorld() != null && a.getWorld().equals(b.getWorld());
    }

    /**
     * min and max make corner order irrelevant: bounds 20 and 0 accept 0 to 20.
     */
    private static boolean between(int bound1, int bound2, int value) {
        return value >= Math.min(bound1, bound2) && value <= Math.max(bound1, bound2);
    }
}
