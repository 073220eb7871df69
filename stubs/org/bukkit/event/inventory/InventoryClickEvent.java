// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A click on a raw slot of the inventory the player has open.
 */
public class InventoryClickEvent extends Event {
    private final HumanEntity who;
    private final Inventory inventory;
    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot, boolean rightClick) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return rawSlot; }
    public boolean isRightClick() { return rightClick; }
    /**
     * Slots past the top inventory give null; Bukkit gives the player's own item.
     */
    public ItemStack getCurrentItem() { return rawSlot >= 0 && rawSlot < inventory.getSize() ? inventory.getItem(rawSlot) : null; }
}
