// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/**
 * The block state a shulker box item's meta hands out: its 27 slots.
 */
public class ShulkerBox {
    private final Inventory inventory = new Inventory(null, 27, "Shulker Box");

    public Inventory getInventory() { return inventory; }
}
