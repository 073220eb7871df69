// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The one meta of every item here, so it can be cast to each meta type the plugin uses. It keeps
 * what a kit needs: name, lore, enchantments, unbreakable, damage, custom potion effects, a
 * shulker box's contents and a skull's owner.
 */
public class StandInItemMeta implements Damageable, SkullMeta, PotionMeta, BlockStateMeta, FireworkMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private boolean unbreakable;
    private int damage;
    private List<PotionEffect> effects = new ArrayList<>();
    private ItemStack[] boxItems;
    private UUID owner;

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    @Override public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }
    /**
     * Firework effects and power are dropped in this stub, unlike Bukkit's firework meta, which
     * keeps them on the item.
     */
    @Override public void addEffect(FireworkEffect effect) {}
    @Override public void setPower(int power) {}

    /**
     * The level restriction flag is ignored and true is always returned in this stub, unlike
     * Bukkit, which leaves out a level outside the enchantment's range when the flag is false and
     * returns false.
     */
    @Override public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    /**
     * With overwrite false this stub adds a second effect of the same type, unlike Bukkit, which
     * leaves the existing effect and returns false.
     */
    @Override public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        effects.removeIf(e -> overwrite && e.getType() == effect.getType());
        effects.add(effect);
        return true;
    }

    @Override public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner == null ? null : owner.getUniqueId();
        return true;
    }

    @Override public ShulkerBox getBlockState() {
        ShulkerBox box = new ShulkerBox();
        if (boxItems != null) for (int slot = 0; slot < boxItems.length; slot++) box.getInventory().setItem(slot, boxItems[slot]);
        return box;
    }

    @Override public void setBlockState(ShulkerBox state) { boxItems = state.getInventory().getContents(); }

    @Override public StandInItemMeta clone() {
        try {
            StandInItemMeta clone = (StandInItemMeta) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.effects = new ArrayList<>(effects);
            clone.boxItems = boxItems == null ? null : getBlockState().getInventory().getContents();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", lore);
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().getKey(), level));
            map.put("enchants", levels);
        }
        if (unbreakable) map.put("unbreakable", true);
        if (damage != 0) map.put("damage", damage);
        if (!effects.isEmpty()) map.put("custom-effects", effects.stream().map(e -> List.of(e.getType().getKey().getKey(), e.getDuration(), e.getAmplifier())).toList());
        if (boxItems != null) map.put("items", Arrays.stream(boxItems).map(item -> item == null ? null : item.serialize()).toList());
        if (owner != null) map.put("skull-owner", owner.toString());
        return map;
    }

    public static StandInItemMeta deserialize(Map<?, ?> map) {
        StandInItemMeta meta = new StandInItemMeta();
        meta.displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> lore) meta.setLore(lore.stream().map(String::valueOf).toList());
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> meta.enchants.put(Enchantment.getByKey(NamespacedKey.minecraft((String) key)), (Integer) level));
        }
        meta.unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
        meta.damage = map.get("damage") instanceof Integer damage ? damage : 0;
        if (map.get("custom-effects") instanceof List<?> effects) {
            for (Object effect : effects) {
                List<?> values = (List<?>) effect;
                meta.effects.add(new PotionEffect(PotionEffectType.getByKey(NamespacedKey.minecraft((String) values.get(0))), (Integer) values.get(1), (Integer) values.get(2)));
            }
        }
        if (map.get("items") instanceof List<?> items) {
            meta.boxItems = items.stream().map(item -> item instanceof Map<?, ?> m ? ItemStack.deserialize(m) : null).toArray(ItemStack[]::new);
        }
        if (map.get("skull-owner") instanceof String owner) meta.owner = UUID.fromString(owner);
        return meta;
    }
}
