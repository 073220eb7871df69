// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends Entity {
    public HumanEntity(Location location) { super(location); }
}
