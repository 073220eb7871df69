// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.entity;

public enum EntityType { FIREWORK_ROCKET, END_CRYSTAL }
