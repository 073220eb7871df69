// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item == null ? null : item.clone(); }
    public ItemStack[] getContents() { return items.clone(); }

    public void clear() {
        for (int slot = 0; slot < items.length; slot++) items[slot] = null;
    }

    /**
     * Each item takes the first empty slot; those that find none are returned by their argument
     * index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            // Bukkit first tops up matching partial stacks; here each item needs an empty slot.
            int slot = 0;
            while (slot < items.length && items[slot] != null) slot++;
            if (slot < items.length) setItem(slot, added[i]);
            else left.put(i, added[i]);
        }
        return left;
    }
}
