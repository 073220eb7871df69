// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.NamespacedKey;

/**
 * Knows the enchantments the kits name; any other key is unknown to this server.
 */
public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    static {
        for (String key : List.of("protection", "sharpness", "efficiency", "piercing", "power", "unbreaking", "breach", "density",
                "wind_burst", "mending", "feather_falling")) {
            BY_KEY.put(NamespacedKey.minecraft(key), new Enchantment(NamespacedKey.minecraft(key)));
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
}
