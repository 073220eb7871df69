// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.StandInItemMeta;

/**
 * A stack of one material with its meta; serialize and deserialize keep it whole through a YAML
 * file.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public boolean hasItemMeta() { return meta != null; }

    /**
     * A copy: changes count once set back with setItemMeta.
     */
    public ItemMeta getItemMeta() { return meta == null ? new StandInItemMeta() : meta.clone(); }

    /**
     * Always true; Bukkit returns false when the meta does not suit the material.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        ItemMeta changed = getItemMeta();
        changed.addEnchant(enchantment, level, true);
        meta = changed;
    }

    @Override public ItemStack clone() {
        ItemStack clone = new ItemStack(type, amount);
        clone.setItemMeta(meta);
        return clone;
    }

    /**
     * Unlike Bukkit, this writes no data version.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null) map.put("meta", meta.serialize());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), map.get("amount") instanceof Integer n ? n : 1);
        if (map.get("meta") instanceof Map<?, ?> meta) item.meta = StandInItemMeta.deserialize(meta);
        return item;
    }

    /**
     * The display name without colours, else the material, with the amount when above one; empty
     * for no item.
     */
    public static String describe(ItemStack item) {
        if (item == null) return "";
        String name = item.hasItemMeta() && item.meta.hasDisplayName() ? ChatColor.stripColor(item.meta.getDisplayName()) : item.type.name();
        return name.isBlank() ? "" : name + (item.amount > 1 ? " x" + item.amount : "");
    }
}
