// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>();
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>();

    private GameRule() {}
}
