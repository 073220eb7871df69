/*
 * Keeps one first-in-first-out waiting line of player UUIDs per canonical kit name, plus a reverse
 * map from each queued player to their kit. join places a player and immediately calls tryMatch,
 * which pairs the two oldest eligible players while the arena manager reports a free arena for
 * that kit and hands them to the duel manager. tryMatchAll reruns matching for every kit name the
 * kit registry lists.
 */
package com.example;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

final class QueueManager {
    private final PvPDulePlugin plugin;
    private final Map<String, Queue<UUID>> queues = new HashMap<>();
    /**
     * Reverse index used by leave and isQueued; it must stay in step with queues, so an entry is
     * dropped whenever its UUID leaves a queue.
     */
    private final Map<UUID, String> playerKit = new HashMap<>();

    QueueManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    void join(Player player, String kit) {
        String canonical = plugin.kits().canonical(kit);
        if (canonical == null || plugin.duels().isInDuel(player) || plugin.duels().isSpectating(player)) {
            player.sendMessage(plugin.message("&c无法加入队列。"));
            return;
        }
        // Removes any earlier entry, so rejoining with the same or another kit moves the player to
        // the back of the new queue instead of queuing them twice.
        leave(player, false);
        queues.computeIfAbsent(canonical, ignored -> new ArrayDeque<>()).add(player.getUniqueId());
        playerKit.put(player.getUniqueId(), canonical);
        player.sendMessage(plugin.message("&a已加入 " + canonical + " 队列。"));
        tryMatch(canonical);
    }

    void leave(Player player, boolean message) {
        // The map entry is removed before the queue is checked, so even when the queue is missing
        // the player is no longer reported as queued.
        String kit = playerKit.remove(player.getUniqueId());
        if (kit == null || queues.get(kit) == null) {
            if (message) player.sendMessage(plugin.message("&e你不在队列中。"));
            return;
        }
        queues.get(kit).remove(player.getUniqueId());
        if (message) player.sendMessage(plugin.message("&a已退出队列。"));
    }

    /**
     * Accepts any spelling the kit registry canonicalizes; an unknown kit and a kit nobody has
     * joined yet both give 0.
     */
    int queuedCount(String kit) {
        String canonical = plugin.kits().canonical(kit);
        Queue<UUID> queue = canonical == null ? null : queues.get(canonical);
        return queue == null ? 0 : queue.size();
    }

    boolean isQueued(Player player) {
        return player != null && playerKit.containsKey(player.getUniqueId());
    }

    void tryMatchAll() {
        for (String kit : plugin.kits().names()) {
            tryMatch(kit);
        }
    }

    private void tryMatch(String kit) {
        Queue<UUID> queue = queues.get(kit);
        if (queue == null) return;
        // Stops as soon as fewer than two are waiting or no arena is free, and the remaining
        // players stay queued until the next call. For a queue of A (offline), B and C, A is
        // discarded, B and C are matched and the loop checks again.
        while (queue.size() >= 2 && plugin.arenas().firstFreeArena(kit) != null) {
            Player first = pollOnline(queue);
            Player second = pollOnline(queue);
            if (first == null) return;
            if (second == null) {
                // Put the lone remaining player back so they keep waiting
                queue.add(first.getUniqueId());
                playerKit.put(first.getUniqueId(), kit);
                return;
            }
            // The round count is never below 1. If startMatch returns false, both players stay out
            // of the queue and are no longer reported as queued.
            plugin.duels().startMatch(first, second, kit, Math.max(1, plugin.getConfig().getInt("settings.queue-rounds", 1)));
            playerKit.remove(first.getUniqueId());
            playerKit.remove(second.getUniqueId());
        }
    }

    /**
     * Returns the oldest queued player who is online and neither duelling nor spectating, or null
     * once the queue is empty. Every UUID skipped on the way is dropped from both the queue and
     * the reverse map, so stale entries never block a match.
     */
    private Player pollOnline(Queue<UUID> queue) {
        while (!queue.isEmpty()) {
            UUID uuid = queue.poll();
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline() && !plugin.duels().isInDuel(player) && !plugin.duels().isSpectating(player)) {
                return player;
            }
            playerKit.remove(uuid);
        }
        return null;
    }
}
