/*
 * Keeps per-player duel statistics in stats.yml in the plugin's data folder, with one top-level
 * section per player UUID holding points, win and loss counts, round totals, streaks, play time
 * and per-kit match counts. recordMatch updates both players through addResult and then writes the
 * file once, and setPoints also writes immediately. sendStats and sendTop read from the in-memory
 * configuration loaded in the constructor. Each player gets 1000 starting points the first time
 * ensure sees them.
 */
package com.example;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

final class StatsManager {
    /**
     * New players start at START_POINTS, each win adds WIN_POINTS and each loss removes
     * LOSS_POINTS, never going below zero.
     */
    private static final int START_POINTS = 1000;
    private static final int WIN_POINTS = 10;
    private static final int LOSS_POINTS = 5;

    private final PvPDulePlugin plugin;
    private final File file;
    private final FileConfiguration config;

    StatsManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        // Loaded once; later edits to the file on disk are not picked up, and a missing file
        // yields an empty configuration.
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    void recordMatch(UUID p1, UUID p2, UUID winner, String kit, int score1, int score2, long durationMillis) {
        // Nothing is recorded without a winner. Scores are swapped per side so that each player's
        // own score counts as rounds won: if p2 wins 3 to 1 (score1 = 1, score2 = 3), p2 gets 3
        // won and 1 lost and p1 gets 1 won and 3 lost.
        if (winner == null) return;
        UUID loser = winner.equals(p1) ? p2 : p1;
        addResult(winner, true, kit, winner.equals(p1) ? score1 : score2, winner.equals(p1) ? score2 : score1, durationMillis);
        addResult(loser, false, kit, loser.equals(p1) ? score1 : score2, loser.equals(p1) ? score2 : score1, durationMillis);
        save();
    }

    void setPoints(UUID uuid, int points) {
        ensure(uuid);
        // Negative values are clamped to 0, matching the floor applied after a loss.
        config.set(path(uuid, "points"), Math.max(0, points));
        save();
    }

    void sendStats(Player viewer, UUID target) {
        // For an unseen target this creates the starting points entry in memory only; it reaches
        // the disk on the next save.
        ensure(target);
        int wins = config.getInt(path(target, "wins"));
        int losses = config.getInt(path(target, "losses"));
        // Dividing by at least 1 keeps a player with no matches at 0% instead of dividing by zero;
        // 2 wins and 1 loss give round(66.67) = 67.
        int total = Math.max(1, wins + losses);
        int winRate = (int) Math.round((wins * 100.0) / total);
        viewer.sendMessage(plugin.message("&6&m------------------------------"));
        viewer.sendMessage(plugin.message("&e玩家统计: &f" + playerName(target)));
        viewer.sendMessage(plugin.message("&7积分: &f" + config.getInt(path(target, "points"))));
        viewer.sendMessage(plugin.message("&7胜场/败场: &a" + wins + " &7/ &c" + losses));
        viewer.sendMessage(plugin.message("&7胜率: &f" + winRate + "%"));
        viewer.sendMessage(plugin.message("&7回合胜负: &f" + config.getInt(path(target, "rounds-won")) + " - " + config.getInt(path(target, "rounds-lost"))));
        viewer.sendMessage(plugin.message("&7当前连胜: &f" + config.getInt(path(target, "streak"))));
        viewer.sendMessage(plugin.message("&7最高连胜: &f" + config.getInt(path(target, "best-streak"))));
        viewer.sendMessage(plugin.message("&7常用模式: &f" + favoriteKit(target)));
        viewer.sendMessage(plugin.message("&6&m------------------------------"));
    }

    void sendTop(Player viewer) {
        // Every top-level key is treated as a player, and keys that are not valid UUIDs are
        // skipped. The comparator reads b before a, so the highest points come first, and only the
        // best ten are shown.
        List<UUID> players = config.getKeys(false).stream()
                .map(string -> {
                    try {
                        return UUID.fromString(string);
                    } catch (IllegalArgumentException ex) {
                        return null;
                    }
                })
                .filter(uuid -> uuid != null)
                .sorted((a, b) -> Integer.compare(config.getInt(path(b, "points")), config.getInt(path(a, "points"))))
                .limit(10)
                .toList();
        viewer.sendMessage(plugin.message("&6&m------------------------------"));
        viewer.sendMessage(plugin.message("&ePvPDuel 排行榜"));
        if (players.isEmpty()) {
            viewer.sendMessage(plugin.message("&7暂无数据。"));
        }
        for (int i = 0; i < players.size(); i++) {
            UUID uuid = players.get(i);
            viewer.sendMessage(plugin.message("&e#" + (i + 1) + " &f" + playerName(uuid) + " &7积分: &a" + config.getInt(path(uuid, "points")) + " &7胜场: &f" + config.getInt(path(uuid, "wins"))));
        }
        viewer.sendMessage(plugin.message("&6&m------------------------------"));
    }

    void save() {
        try {
            config.save(file);
        } catch (IOException exception) {
            plugin.getLogger().severe("Could not save stats: " + exception.getMessage());
        }
    }

    private void addResult(UUID uuid, boolean win, String kit, int roundsWon, int roundsLost, long durationMillis) {
        ensure(uuid);
        config.set(path(uuid, "matches"), config.getInt(path(uuid, "matches")) + 1);
        config.set(path(uuid, win ? "wins" : "losses"), config.getInt(path(uuid, win ? "wins" : "losses")) + 1);
        config.set(path(uuid, "rounds-won"), config.getInt(path(uuid, "rounds-won")) + Math.max(0, roundsWon));
        config.set(path(uuid, "rounds-lost"), config.getInt(path(uuid, "rounds-lost")) + Math.max(0, roundsLost));
        config.set(path(uuid, "duration-millis"), config.getLong(path(uuid, "duration-millis")) + Math.max(0, durationMillis));
        config.set(path(uuid, "last-kit"), kit);
        config.set(path(uuid, "last-played"), System.currentTimeMillis());
        // The per-kit counts feed favoriteKit; the kit name becomes part of the YAML path.
        config.set(path(uuid, "kits." + kit), config.getInt(path(uuid, "kits." + kit)) + 1);
        // A win extends the current streak and raises best-streak once it is passed. A loss resets
        // the streak to 0 and takes 5 points, so a player on 3 points drops to 0, not -2.
        if (win) {
            int streak = config.getInt(path(uuid, "streak")) + 1;
            config.set(path(uuid, "streak"), streak);
            config.set(path(uuid, "best-streak"), Math.max(streak, config.getInt(path(uuid, "best-streak"))));
            config.set(path(uuid, "points"), config.getInt(path(uuid, "points")) + WIN_POINTS);
        } else {
            config.set(path(uuid, "streak"), 0);
            config.set(path(uuid, "points"), Math.max(0, config.getInt(path(uuid, "points")) - LOSS_POINTS));
        }
    }

    private void ensure(UUID uuid) {
        // Only points marks a player as known; other fields stay absent until first written and
        // read back as 0 through getInt.
        if (!config.contains(path(uuid, "points"))) {
            config.set(path(uuid, "points"), START_POINTS);
        }
    }

    private String favoriteKit(UUID uuid) {
        // Without any per-kit counts the last kit played is shown, or 无 if none was ever recorded;
        // otherwise the kit with the highest match count is returned.
        ConfigurationSection section = config.getConfigurationSection(path(uuid, "kits"));
        if (section == null || section.getKeys(false).isEmpty()) {
            return config.getString(path(uuid, "last-kit"), "无");
        }
        return section.getKeys(false).stream()
                .max((a, b) -> Integer.compare(section.getInt(a), section.getInt(b)))
                .orElse("无");
    }

    private String playerName(UUID uuid) {
        // Prefers the live name, then the server's offline-player name, and falls back to the raw
        // UUID text.
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        String offline = Bukkit.getOfflinePlayer(uuid).getName();
        return offline == null ? uuid.toString() : offline;
    }

    /**
     * Builds a dotted path inside the player's section, such as the UUID followed by .points.
     */
    private static String path(UUID uuid, String key) {
        return uuid + "." + key;
    }
}
