/*
 * Keeps the arenas from arenas.yml in memory, keyed by name, and writes them back. load() must run
 * before save(), because save() writes into the configuration object that load() creates. load()
 * rebuilds the map from the file, and delete() calls save() itself. Lookups scan the map in
 * insertion order, so the first matching arena in file or creation order wins. An arena with no
 * stored kit list gets every kit the plugin knows.
 */
package com.example;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

final class ArenaManager {
    private final PvPDulePlugin plugin;
    private final File file;
    private FileConfiguration config;
    /**
     * Insertion-ordered, so firstFreeArena and arenaAt prefer arenas in the order they were loaded
     * or created.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    ArenaManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
    }

    void load() {
        // Copies the bundled default file only when none exists yet; an existing file is never
        // overwritten.
        if (!file.exists()) plugin.saveResource("arenas.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
        // Cleared first so a reload drops arenas that were removed from the file.
        arenas.clear();
        ConfigurationSection section = config.getConfigurationSection("arenas");
        // A file without an arenas section leaves the map empty.
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            Arena arena = new Arena(key);
            arena.pos1(LocationUtil.deserialize(section.getString(key + ".pos1")));
            arena.pos2(LocationUtil.deserialize(section.getString(key + ".pos2")));
            arena.spawn1(LocationUtil.deserialize(section.getString(key + ".spawn1")));
            arena.spawn2(LocationUtil.deserialize(section.getString(key + ".spawn2")));
            // Missing flags take defaults: true for every option except the two block-placement
            // ones, which default to false.
            arena.onlyBreakPlayerPlacedBlocks(section.getBoolean(key + ".only-break-player-placed-blocks", true));
            arena.resetEachRound(section.getBoolean(key + ".reset-each-round", true));
            arena.resetOnEnd(section.getBoolean(key + ".reset-on-end", true));
            arena.clearEntitiesOnReset(section.getBoolean(key + ".clear-entities-on-reset", true));
            arena.clearDropsOnReset(section.getBoolean(key + ".clear-drops-on-reset", true));
            arena.clearBlocksOnReset(section.getBoolean(key + ".clear-blocks-on-reset", true));
            arena.countdownEnabled(section.getBoolean(key + ".countdown-enabled", true));
            arena.countdownEffects(section.getBoolean(key + ".countdown-effects", true));
            arena.countdownSound(section.getBoolean(key + ".countdown-sound", true));
            arena.roundWinSound(section.getBoolean(key + ".round-win-sound", true));
            arena.roundFirework(section.getBoolean(key + ".round-firework", true));
            arena.allowBlockPlace(section.getBoolean(key + ".allow-block-place", false));
            arena.allowBlockPlaceOutsideArena(section.getBoolean(key + ".allow-block-place-outside-arena", false));
            arena.crystalBreakBlocks(section.getBoolean(key + ".crystal-break-blocks", true));
            arena.spectatorBoundary(section.getBoolean(key + ".spectator-boundary", true));
            if (section.contains(key + ".enabled-kits")) {
                arena.enabledKits().addAll(section.getStringList(key + ".enabled-kits"));
            }
            // An absent or empty kit list becomes every current kit name, so an empty list never
            // survives a load.
            if (arena.enabledKits().isEmpty()) {
                arena.enabledKits().addAll(plugin.kits().names());
            }
            arenas.put(arena.name(), arena);
        }
    }

    void save() {
        // Wipes the whole section before rewriting, so arenas removed from the map also leave the
        // file.
        config.set("arenas", null);
        for (Arena arena : arenas.values()) {
            String p = "arenas." + arena.name();
            config.set(p + ".pos1", LocationUtil.serialize(arena.pos1()));
            config.set(p + ".pos2", LocationUtil.serialize(arena.pos2()));
            config.set(p + ".spawn1", LocationUtil.serialize(arena.spawn1()));
            config.set(p + ".spawn2", LocationUtil.serialize(arena.spawn2()));
            config.set(p + ".only-break-player-placed-blocks", arena.onlyBreakPlayerPlacedBlocks());
            config.set(p + ".reset-each-round", arena.resetEachRound());
            config.set(p + ".reset-on-end", arena.resetOnEnd());
            config.set(p + ".clear-entities-on-reset", arena.clearEntitiesOnReset());
            config.set(p + ".clear-drops-on-reset", arena.clearDropsOnReset());
            config.set(p + ".clear-blocks-on-reset", arena.clearBlocksOnReset());
            config.set(p + ".countdown-enabled", arena.countdownEnabled());
            config.set(p + ".countdown-effects", arena.countdownEffects());
            config.set(p + ".countdown-sound", arena.countdownSound());
            config.set(p + ".round-win-sound", arena.roundWinSound());
            config.set(p + ".round-firework", arena.roundFirework());
            config.set(p + ".allow-block-place", arena.allowBlockPlace());
            config.set(p + ".allow-block-place-outside-arena", arena.allowBlockPlaceOutsideArena());
            config.set(p + ".crystal-break-blocks", arena.crystalBreakBlocks());
            config.set(p + ".spectator-boundary", arena.spectatorBoundary());
            // Copies the kit set into a list, the form the YAML file stores.
            config.set(p + ".enabled-kits", new ArrayList<>(arena.enabledKits()));
        }
        try {
            config.save(file);
            // Runs only after a successful write; on IOException the error is logged and this call
            // is skipped.
            plugin.enforceManagedWorldRules();
        }
        catch (IOException ex) { plugin.getLogger().severe("Could not save arenas.yml: " + ex.getMessage()); }
    }

    /**
     * Names are lower-cased, so "Arena1" and "arena1" share one entry; a new arena starts with
     * every known kit enabled and is not written until save runs.
     */
    Arena getOrCreate(String name) { return arenas.computeIfAbsent(name.toLowerCase(Locale.ROOT), n -> { Arena a = new Arena(n); a.enabledKits().addAll(plugin.kits().names()); return a; }); }
    Arena get(String name) { return arenas.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * Removing an unknown name changes nothing but still rewrites the file.
     */
    void delete(String name) { arenas.remove(name.toLowerCase(Locale.ROOT)); save(); }
    /**
     * Starts at the count plus one and steps past taken names: with arena1 and arena3 present, i
     * starts at 3, arena3 is taken, so "arena4" is returned.
     */
    String nextName() { int i = arenas.size() + 1; while (arenas.containsKey("arena" + i)) i++; return "arena" + i; }
    /**
     * Returns the first complete arena not in use, or null when none qualifies.
     */
    Arena firstFreeArena() { return arenas.values().stream().filter(Arena::complete).filter(a -> !a.inUse()).findFirst().orElse(null); }
    /**
     * Same search, but the arena must also support the given kit.
     */
    Arena firstFreeArena(String kitName) { return arenas.values().stream().filter(Arena::complete).filter(a -> !a.inUse()).filter(a -> a.supportsKit(kitName)).findFirst().orElse(null); }
    Collection<Arena> all() { return arenas.values(); }
    boolean protectedByArena(Location loc) { return arenas.values().stream().anyMatch(a -> a.protects(loc)); }
    /**
     * If several arenas protect the location, the earliest in map order is returned; null if none
     * does.
     */
    Arena arenaAt(Location loc) { return arenas.values().stream().filter(a -> a.protects(loc)).findFirst().orElse(null); }
}
