// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

public final class Color {
    public static final Color YELLOW = new Color(0xFFFF00);
    public static final Color RED = new Color(0xFF0000);
    /**
     * Discards rgb, unlike Bukkit.
     */
    private Color(int rgb) {}
}
