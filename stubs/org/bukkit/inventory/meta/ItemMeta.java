// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    void setLore(List<String> lore);
    void setUnbreakable(boolean unbreakable);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    ItemMeta clone();
    Map<String, Object> serialize();
}
