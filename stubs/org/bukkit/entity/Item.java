// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A dropped item lying in the world.
 */
public class Item extends Entity {
    private final ItemStack item;

    public Item(Location location, ItemStack item) {
        super(EntityType.ITEM, location);
        this.item = item.clone();
    }

    public ItemStack getItemStack() { return item.clone(); }
}
