// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * A dropped item lying in the world.
 */
public class Item extends Entity {
    public Item(Location location) { super(location); }
}
