/*
 * Plugin entry point. It builds the managers, loads arenas, registers commands and the event
 * listener, and schedules repeating tasks. Every world named by the lobby settings or by any
 * arena's corners or spawns counts as managed: it is forced to hard difficulty, no mob spawning,
 * clear weather and fixed noon, and its idle players get night vision. Lobby positions are kept as
 * serialized strings under lobby.* in the config, and every setter saves the config and then
 * reapplies the world rules.
 */
package com.example;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class PvPDulePlugin extends JavaPlugin {
    private ArenaManager arenas;
    private KitManager kits;
    private DuelManager duels;
    private QueueManager queues;
    private GuiManager gui;
    private StatsManager stats;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if no config file exists yet.
        saveDefaultConfig();
        arenas = new ArenaManager(this);
        kits = new KitManager(this);
        stats = new StatsManager(this);
        duels = new DuelManager(this);
        queues = new QueueManager(this);
        gui = new GuiManager(this);

        // Arenas are loaded before the first world-rule pass so that arena worlds are included in
        // it.
        arenas.load();
        enforceManagedWorldRules();
        // Writes the built-in kit files that are still missing from the default-kits folder.
        kits.ensureFolders();
        register("duel", new DuelCommand(this));
        register("queue", new QueueCommand(this));
        register("kit", new KitCommand(this));
        register("queueleave", new QueueLeaveCommand(this));
        register("duelset", new ArenaCommand(this));
        register("pvpset", new DuelAdminCommand(this));
        register("pvpduel", new PvPDuelCommand(this));
        register("info", new InfoCommand(this));
        register("spec", new SpecCommand(this));
        register("leave", new LeaveCommand(this));
        getServer().getPluginManager().registerEvents(new PvPDuleListener(this), this);
        // Both duel ticks run every 20 ticks (one second), starting after one second.
        Bukkit.getScheduler().runTaskTimer(this, () -> duels.tickLobbyPlayers(), 20L, 20L);
        Bukkit.getScheduler().runTaskTimer(this, () -> duels.tickSpectators(), 20L, 20L);
        // Refreshes night vision every 100 ticks (5 s) and reapplies the world rules every 1200
        // ticks (60 s).
        Bukkit.getScheduler().runTaskTimer(this, this::tickManagedWorldPlayers, 20L, 100L);
        Bukkit.getScheduler().runTaskTimer(this, this::enforceManagedWorldRules, 20L, 1200L);
        // Runs once on the next server tick, repeating the arena load and the world-rule pass
        // after enabling has finished.
        Bukkit.getScheduler().runTask(this, () -> {
            arenas.load();
            enforceManagedWorldRules();
        });
    }

    @Override
    public void onDisable() {
        // The managers may still be null if enabling stopped before they were created.
        if (arenas != null) arenas.save();
        if (stats != null) stats.save();
    }

    ArenaManager arenas() { return arenas; }
    KitManager kits() { return kits; }
    DuelManager duels() { return duels; }
    QueueManager queues() { return queues; }
    GuiManager gui() { return gui; }
    StatsManager stats() { return stats; }

    Location lobby() {
        return LocationUtil.deserialize(getConfig().getString("lobby.location"));
    }

    void setLobby(Location location) {
        getConfig().set("lobby.location", LocationUtil.serialize(location));
        saveConfig();
        enforceManagedWorldRules();
    }

    Location lobbyPos1() { return LocationUtil.deserialize(getConfig().getString("lobby.pos1")); }
    Location lobbyPos2() { return LocationUtil.deserialize(getConfig().getString("lobby.pos2")); }

    void setLobbyPos1(Location location) {
        getConfig().set("lobby.pos1", LocationUtil.serialize(location));
        saveConfig();
        enforceManagedWorldRules();
    }

    void setLobbyPos2(Location location) {
        getConfig().set("lobby.pos2", LocationUtil.serialize(location));
        saveConfig();
        enforceManagedWorldRules();
    }

    void deleteLobby() {
        // The lobby keys are cleared to empty strings rather than removed, and the world rules are
        // not reapplied here.
        getConfig().set("lobby.location", "");
        getConfig().set("lobby.pos1", "");
        getConfig().set("lobby.pos2", "");
        saveConfig();
    }

    /**
     * When both corners are set, the box between them decides and the radius is ignored. Otherwise
     * the point must be in the lobby's world and within protect-radius (default 30); for example,
     * 25 blocks away gives 625, which is at most 900, so the point is inside. Checking the world
     * first matters because distanceSquared throws for locations in different worlds.
     */
    boolean inLobby(Location location) {
        Location p1 = lobbyPos1();
        Location p2 = lobbyPos2();
        if (p1 != null && p2 != null) return LocationUtil.contains(p1, p2, location);
        Location lobby = lobby();
        int radius = getConfig().getInt("lobby.protect-radius", 30);
        return lobby != null && LocationUtil.sameWorld(lobby, location) && lobby.distanceSquared(location) <= radius * radius;
    }

    /**
     * The argument is the message text itself and not a config key; the prefix is put in front of
     * it and '&' color codes are turned into chat colors.
     */
    String message(String key) {
        return ChatColor.translateAlternateColorCodes('&',
                getConfig().getString("messages.prefix", "&6[PvPDuel]&r ") + key);
    }

    String pluginVersion() {
        return getDescription().getVersion();
    }

    /**
     * Stats are saved before the StatsManager is replaced so that in-memory data is not lost. A
     * new KitManager rebuilds the built-in templates, and reloadFiles recreates any missing
     * default files.
     */
    void reloadPluginData() {
        if (stats != null) stats.save();
        reloadConfig();
        kits = new KitManager(this);
        kits.reloadFiles();
        arenas.load();
        stats = new StatsManager(this);
        enforceManagedWorldRules();
    }

    void enforceManagedWorldRules() {
        // A set keeps each world once even when the lobby and several arenas share it.
        Set<World> worlds = new HashSet<>();
        addWorld(worlds, lobby());
        addWorld(worlds, lobbyPos1());
        addWorld(worlds, lobbyPos2());
        if (arenas != null) {
            for (Arena arena : arenas.all()) {
                addWorld(worlds, arena.pos1());
                addWorld(worlds, arena.pos2());
                addWorld(worlds, arena.spawn1());
                addWorld(worlds, arena.spawn2());
            }
        }
        for (World world : worlds) {
            world.setDifficulty(Difficulty.HARD);
            // Turns off natural monster and animal spawning; time 6000 is midday, and with the
            // daylight cycle off it stays there.
            world.setSpawnFlags(false, false);
            world.setStorm(false);
            world.setThundering(false);
            world.setWeatherDuration(0);
            world.setThunderDuration(0);
            world.setTime(6000L);
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
            world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
            world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        }
    }

    void tickManagedWorldPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players in a duel or spectating are skipped. A 300-tick (15 s) effect refreshed
            // every 5 s never runs out, and it is added with no particles, no ambient flag and no
            // icon.
            if (!isManagedWorld(player.getLocation()) || duels.isInDuel(player) || duels.isSpectating(player)) continue;
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 300, 0, false, false, false));
        }
    }

    boolean isManagedWorld(Location location) {
        return location != null && location.getWorld() != null && isManagedWorld(location.getWorld());
    }

    /**
     * Checks the same locations that enforceManagedWorldRules collects, but works them out again
     * on each call.
     */
    boolean isManagedWorld(World world) {
        if (world == null) return false;
        return worldMatches(world, lobby()) || worldMatches(world, lobbyPos1()) || worldMatches(world, lobbyPos2())
                || (arenas != null && arenas.all().stream().anyMatch(arena -> worldMatches(world, arena.pos1())
                || worldMatches(world, arena.pos2()) || worldMatches(world, arena.spawn1()) || worldMatches(world, arena.spawn2())));
    }

    private boolean worldMatches(World world, Location location) {
        return location != null && location.getWorld() != null && location.getWorld().equals(world);
    }

    private void addWorld(Set<World> worlds, Location location) {
        if (location != null && location.getWorld() != null) worlds.add(location.getWorld());
    }

    /**
     * Commands missing from the plugin descriptor give null and are skipped. The same object
     * serves as both the executor and the tab completer.
     */
    private void register(String name, BaseCommand command) {
        PluginCommand pluginCommand = getCommand(name);
        if (pluginCommand != null) {
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);
        }
    }
}
