// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new HashMap<>();
    public static final PotionEffectType SPEED = of("speed");
    public static final PotionEffectType SLOWNESS = of("slowness");
    public static final PotionEffectType STRENGTH = of("strength");
    public static final PotionEffectType NIGHT_VISION = of("night_vision");
    public static final PotionEffectType DARKNESS = of("darkness");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }

    private static PotionEffectType of(String key) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(key));
        BY_KEY.put(type.key, type);
        return type;
    }

    public NamespacedKey getKey() { return key; }

    /**
     * Only the five keys above resolve here; other vanilla effects such as minecraft:poison give
     * null, unlike Bukkit.
     */
    public static PotionEffectType getByKey(NamespacedKey key) { return BY_KEY.get(key); }
}
