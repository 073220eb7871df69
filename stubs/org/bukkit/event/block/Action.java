// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.event.block;

/**
 * Bukkit also has the left clicks and PHYSICAL.
 */
public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
