// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/**
 * 41 slots: 0-35 storage (0-8 the hotbar), 36-39 boots, leggings, chestplate and helmet, 40 the
 * off hand.
 */
public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(Player owner) { super(owner, 41, owner.getName()); }

    public ItemStack[] getStorageContents() {
        ItemStack[] storage = new ItemStack[36];
        for (int slot = 0; slot < 36; slot++) storage[slot] = getItem(slot);
        return storage;
    }

    public void setStorageContents(ItemStack[] items) {
        for (int slot = 0; slot < 36; slot++) setItem(slot, slot < items.length ? items[slot] : null);
    }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) setItem(36 + i, items == null || i >= items.length ? null : items[i]);
    }

    public ItemStack getBoots() { return getItem(36); }
    public void setBoots(ItemStack item) { setItem(36, item); }
    public ItemStack getLeggings() { return getItem(37); }
    public void setLeggings(ItemStack item) { setItem(37, item); }
    public ItemStack getChestplate() { return getItem(38); }
    public void setChestplate(ItemStack item) { setItem(38, item); }
    public ItemStack getHelmet() { return getItem(39); }
    public void setHelmet(ItemStack item) { setItem(39, item); }
    public ItemStack getItemInOffHand() { return getItem(40); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    public ItemStack getItemInMainHand() { return getItem(heldItemSlot); }
    /**
     * Any slot is accepted in this stub, unlike Bukkit, which rejects a held slot outside 0 to 8
     * with an IllegalArgumentException.
     */
    public void setHeldItemSlot(int slot) { heldItemSlot = slot; }
}
