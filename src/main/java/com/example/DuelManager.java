/*
 * Runs one-on-one duels from invitation to final result: a challenge waits under the target's UUID
 * until it is accepted, denied or expires, then startMatch claims a free arena and the players
 * play rounds until one reaches the target win count. Both players' UUIDs map to the same
 * ActiveDuel in active. Delayed tasks check whether active.get(p1) still returns their duel to
 * tell whether it has ended in the meantime. Each death goes through handleDeath and then
 * finishRound, which either starts another round or ends the duel. endDuel records stats, sends a
 * summary, sends everyone back to the lobby and frees or restores the arena. Spectators are
 * tracked per duel and kept in spectator mode, and lobby players get their hotbar tools refilled.
 */
package com.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

final class DuelManager {
    /**
     * Used both for the scheduled expiry (30 × 20 = 600 ticks) and for the wall-clock check in
     * isExpired.
     */
    private static final int CHALLENGE_TIMEOUT_SECONDS = 30;

    private final PvPDulePlugin plugin;
    /**
     * Keyed by the target's UUID, so a target holds at most one pending challenge and a newer one
     * replaces the older.
     */
    private final Map<UUID, Challenge> challenges = new HashMap<>();
    /**
     * Each duel is stored twice, once under each player's UUID, and the same instance is used for
     * both entries.
     */
    private final Map<UUID, ActiveDuel> active = new HashMap<>();
    /**
     * Maps a spectator's UUID to the duel being watched; teleportLobby, handleQuit, tickSpectators
     * and endDuel remove entries.
     */
    private final Map<UUID, ActiveDuel> spectators = new HashMap<>();
    /**
     * UUIDs are added when a player leaves a duel or stops spectating, and prepare removes them
     * when the player is readied for a round.
     */
    private final Set<UUID> lobbyItemSuppressed = new HashSet<>();

    DuelManager(PvPDulePlugin plugin) {
        this.plugin = plugin;
    }

    boolean isInDuel(Player player) {
        return active.containsKey(player.getUniqueId());
    }

    ActiveDuel duel(Player player) {
        return active.get(player.getUniqueId());
    }

    boolean isSpectating(Player player) {
        return spectators.containsKey(player.getUniqueId());
    }

    /**
     * True during the pre-fight countdown and between a death and the next round.
     */
    boolean isLocked(Player player) {
        ActiveDuel duel = active.get(player.getUniqueId());
        return duel != null && (duel.countdown || duel.roundEnding);
    }

    /**
     * Gives the player's arena spawn only while the countdown runs; otherwise null, also for
     * players not in a duel.
     */
    Location lockedSpawn(Player player) {
        ActiveDuel duel = active.get(player.getUniqueId());
        return duel != null && duel.countdown ? duel.spawnFor(player.getUniqueId()) : null;
    }

    /**
     * Checked in order: an active duel first (counts as a forfeit), then spectating, then pending
     * outgoing challenges. The "not in a duel" message appears only when none of these apply.
     */
    void leave(Player player) {
        ActiveDuel duel = active.get(player.getUniqueId());
        if (duel != null) {
            lobbyItemSuppressed.add(player.getUniqueId());
            player.sendMessage(plugin.message("&c你已退出对局，本场判负。"));
            // The opponent may be offline, so the winner can be null; endDuel accepts null
            // players.
            endDuel(duel, Bukkit.getPlayer(duel.opponent(player.getUniqueId())), player);
            return;
        }
        if (spectators.remove(player.getUniqueId()) != null) {
            lobbyItemSuppressed.add(player.getUniqueId());
            teleportLobby(player);
            player.sendMessage(plugin.message("&a你已退出旁观。"));
            return;
        }
        if (cancelOutgoingChallenges(player, true)) return;
        player.sendMessage(plugin.message("&c你不在对局或旁观中。"));
    }

    /**
     * Each duel is in active twice, so the values are de-duplicated first and each matching duel
     * adds 2. For example, two duels in a kit whose name matches case-insensitively give 4.
     */
    int activePlayerCount(String kit) {
        int count = 0;
        Set<ActiveDuel> seen = new HashSet<>(active.values());
        for (ActiveDuel duel : seen) if (duel.kit.equalsIgnoreCase(kit)) count += 2;
        return count;
    }

    /**
     * Offline players are left out.
     */
    List<Player> activePlayers() {
        List<Player> players = new ArrayList<>();
        // Every duelist is a key exactly once, so each online duelist is listed once.
        for (UUID uuid : active.keySet()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) players.add(player);
        }
        return players;
    }

    List<ActiveDuel> activeDuels() {
        // De-duplicates because each duel is stored under both players.
        return new ArrayList<>(new HashSet<>(active.values()));
    }

    void challenge(Player challenger, Player target, String kit, int rounds) {
        if (plugin.queues().isQueued(challenger)) {
            challenger.sendMessage(plugin.message("&c你已经在队列中，不能发起单挑。请先使用 /queueleave 退出队列。"));
            return;
        }
        if (plugin.queues().isQueued(target)) {
            challenger.sendMessage(plugin.message("&c该玩家正在队列中，不能向他发起单挑。"));
            return;
        }
        // canonical yields the registered kit name or null; a null ends the request here without a
        // message.
        String canonical = plugin.kits().canonical(kit);
        if (canonical == null || !validateStart(challenger, target, canonical, rounds)) {
            return;
        }
        // The creation time feeds isExpired.
        Challenge challenge = new Challenge(challenger.getUniqueId(), canonical, rounds, System.currentTimeMillis());
        // Overwrites any earlier pending challenge to the same target.
        challenges.put(target.getUniqueId(), challenge);
        challenger.sendMessage(plugin.message("&a已向 " + target.getName() + " 发起 " + canonical + " 单挑，目标胜场: " + rounds));
        target.sendMessage(plugin.message("&e" + challenger.getName() + " 邀请你进行 " + canonical + " 单挑，目标胜场: " + rounds));
        target.sendMessage(plugin.message("&7" + CHALLENGE_TIMEOUT_SECONDS + " 秒内点击下方按钮处理请求。"));
        sendChallengeButtons(target, challenger, canonical, rounds);
        // The exact Challenge instance is handed to the timer, so expireChallenge can tell whether
        // the entry was replaced or consumed in the meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> expireChallenge(target.getUniqueId(), challenge), 20L * CHALLENGE_TIMEOUT_SECONDS);
    }

    void accept(Player target, UUID challengerId) {
        Challenge challenge = challenges.get(target.getUniqueId());
        // A mismatched challenger UUID is treated the same as no challenge at all.
        if (challenge == null || !challenge.challenger.equals(challengerId)) {
            target.sendMessage(plugin.message("&c没有来自该玩家的挑战。"));
            return;
        }
        // Wall-clock check, separate from the scheduled expiry. If ticks run slower than real
        // time, the timer fires late, and this still rejects requests older than 30 seconds.
        if (isExpired(challenge)) {
            challenges.remove(target.getUniqueId());
            target.sendMessage(plugin.message("&c该挑战已过期。"));
            return;
        }
        Player challenger = Bukkit.getPlayer(challengerId);
        if (challenger == null) {
            challenges.remove(target.getUniqueId());
            target.sendMessage(plugin.message("&c发起决斗的玩家已离线。"));
            return;
        }
        // Queue state is checked again because either player may have joined a queue after the
        // invitation was sent.
        if (plugin.queues().isQueued(challenger) || plugin.queues().isQueued(target)) {
            challenges.remove(target.getUniqueId());
            target.sendMessage(plugin.message("&c有玩家正在队列中，单挑邀请已取消。"));
            challenger.sendMessage(plugin.message("&c有玩家正在队列中，单挑邀请已取消。"));
            return;
        }
        // Removed before startMatch, which runs validateStart again and may still refuse if a
        // player or arena is no longer available.
        challenges.remove(target.getUniqueId());
        startMatch(challenger, target, challenge.kit, challenge.rounds);
    }

    void deny(Player target, UUID challengerId) {
        Challenge challenge = challenges.get(target.getUniqueId());
        if (challenge == null || !challenge.challenger.equals(challengerId)) {
            target.sendMessage(plugin.message("&c没有来自该玩家的挑战。"));
            return;
        }
        challenges.remove(target.getUniqueId());
        Player challenger = Bukkit.getPlayer(challengerId);
        target.sendMessage(plugin.message("&c已拒绝 " + playerName(challengerId) + " 的单挑邀请。"));
        if (challenger != null) challenger.sendMessage(plugin.message("&c" + target.getName() + " 拒绝了你的单挑邀请。"));
    }

    /**
     * Both buttons run a command that embeds the challenger's UUID. This is the value accept and
     * deny compare with challenge.challenger.
     */
    private void sendChallengeButtons(Player target, Player challenger, String kit, int rounds) {
        TextComponent root = new TextComponent(ChatColor.translateAlternateColorCodes('&', "&6[PvPDuel]&r "));
        TextComponent accept = new TextComponent(ChatColor.GREEN.toString() + ChatColor.BOLD + "[同意]");
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel _accept " + challenger.getUniqueId()));
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("点击同意 " + challenger.getName() + " 的 " + kit + " 决斗")));

        TextComponent space = new TextComponent(ChatColor.GRAY + "   ");
        TextComponent deny = new TextComponent(ChatColor.RED.toString() + ChatColor.BOLD + "[拒绝]");
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/duel _deny " + challenger.getUniqueId()));
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text("点击拒绝该决斗请求")));

        TextComponent detail = new TextComponent(ChatColor.YELLOW + "  " + kit + " 目标胜场 " + rounds + "，" + CHALLENGE_TIMEOUT_SECONDS + "秒后过期");
        root.addExtra(accept);
        root.addExtra(space);
        root.addExtra(deny);
        root.addExtra(detail);
        target.spigot().sendMessage(root);
    }

    private void expireChallenge(UUID targetId, Challenge challenge) {
        // Record equality compares every field, including createdAt. A replaced or already-handled
        // challenge therefore no longer matches, and the timer does nothing.
        if (!challenge.equals(challenges.get(targetId))) return;
        challenges.remove(targetId);
        Player target = Bukkit.getPlayer(targetId);
        Player challenger = Bukkit.getPlayer(challenge.challenger);
        if (target != null) {
            target.sendMessage(plugin.message("&c来自 " + playerName(challenge.challenger) + " 的决斗请求已过期。"));
        }
        if (challenger != null) {
            challenger.sendMessage(plugin.message("&c发给 " + playerName(targetId) + " 的决斗请求已过期。"));
        }
    }

    private boolean isExpired(Challenge challenge) {
        return System.currentTimeMillis() - challenge.createdAt > CHALLENGE_TIMEOUT_SECONDS * 1000L;
    }

    /**
     * A challenger may have pending challenges to several targets; removeIf drops all of them.
     * Targets are not notified.
     */
    private boolean cancelOutgoingChallenges(Player challenger, boolean notify) {
        boolean removed = challenges.entrySet().removeIf(entry -> entry.getValue().challenger.equals(challenger.getUniqueId()));
        if (removed && notify) {
            challenger.sendMessage(plugin.message("&a已取消你发出的待处理决斗请求。"));
        }
        return removed;
    }

    /**
     * Returns false without side effects if validation fails; otherwise both players are
     * registered and the first round begins at once.
     */
    boolean startMatch(Player p1, Player p2, String kit, int rounds) {
        String canonical = plugin.kits().canonical(kit);
        if (canonical == null || !validateStart(p1, p2, canonical, rounds)) return false;
        // Not null here, because validateStart just checked firstFreeArena for the same kit in the
        // same tick.
        Arena arena = plugin.arenas().firstFreeArena(canonical);
        // The snapshot is taken before the arena is marked in use, so later restores return it to
        // its pre-match state.
        ArenaSnapshot snapshot = ArenaSnapshot.capture(arena);
        ActiveDuel duel = new ActiveDuel(p1.getUniqueId(), p2.getUniqueId(), canonical, rounds, arena, snapshot);
        arena.inUse(true);
        active.put(p1.getUniqueId(), duel);
        active.put(p2.getUniqueId(), duel);
        beginRound(duel);
        return true;
    }

    /**
     * Failure messages go to p1 only. The round limit comes from settings.max-rounds (default 20),
     * so with the default, 0 or 21 is rejected and 1 to 20 is accepted.
     */
    private boolean validateStart(Player p1, Player p2, String kit, int rounds) {
        if (p1.equals(p2) || isInDuel(p1) || isInDuel(p2) || isSpectating(p1) || isSpectating(p2) || plugin.arenas().firstFreeArena(kit) == null) {
            p1.sendMessage(plugin.message("&c不能开始单挑：玩家状态或竞技场不可用。"));
            return false;
        }
        int max = plugin.getConfig().getInt("settings.max-rounds", 20);
        if (rounds < 1 || rounds > max) {
            p1.sendMessage(plugin.message("&c局数必须在 1 到 " + max + " 之间。"));
            return false;
        }
        return true;
    }

    /**
     * If either player is offline, the other wins. When both are offline, p1 == null picks p2 as
     * the nominal winner.
     */
    private void beginRound(ActiveDuel duel) {
        Player p1 = Bukkit.getPlayer(duel.p1);
        Player p2 = Bukkit.getPlayer(duel.p2);
        if (p1 == null || p2 == null) {
            endByDisconnect(duel, p1 == null ? duel.p2 : duel.p1);
            return;
        }
        prepare(p1, duel.arena.spawn1(), duel.kit);
        prepare(p2, duel.arena.spawn2(), duel.kit);
        // Arenas with the countdown disabled start the fight in the same tick.
        if (!duel.arena.countdownEnabled()) {
            startFightNow(duel, p1, p2);
            return;
        }
        startCountdown(duel, p1, p2);
    }

    /**
     * The timer runs every 20 ticks from tick 0. It shows 3, 2 and 1 at ticks 0, 20 and 40, then
     * starts the fight at tick 60.
     */
    private void startCountdown(ActiveDuel duel, Player p1, Player p2) {
        duel.countdown = true;
        if (duel.arena.countdownEffects()) {
            for (Player player : List.of(p1, p2)) {
                // Both effects last 100 ticks (5 seconds), longer than the 3-second countdown;
                // startFightNow clears them when the fight begins. Amplifier 10 is slowness level
                // 11.
                player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 100, 0, false, false, false));
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 10, false, false, false));
            }
        }
        new BukkitRunnable() {
            private int count = 3;
            @Override public void run() {
                // A duel that has ended since (leave, quit) is no longer in active: stop here.
                if (active.get(duel.p1) != duel) {
                    cancel();
                    return;
                }
                Player a = Bukkit.getPlayer(duel.p1);
                Player b = Bukkit.getPlayer(duel.p2);
                // Stops the timer before ending the duel so no further titles are sent.
                if (a == null || b == null) {
                    cancel();
                    endByDisconnect(duel, a == null ? duel.p2 : duel.p1);
                    return;
                }
                if (count > 0) {
                    for (Player player : List.of(a, b)) {
                        player.sendTitle(ChatColor.GOLD.toString() + count, ChatColor.YELLOW + "准备开始", 0, 20, 0);
                        player.sendMessage(plugin.message("&e倒计时 " + count + "..."));
                        if (duel.arena.countdownSound()) playCountdownSound(player, count);
                    }
                    // Decrementing after the display means the fight starts on the tick that
                    // follows the "1" title.
                    count--;
                    return;
                }
                cancel();
                startFightNow(duel, a, b);
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Clears the countdown flag, which unlocks movement through isLocked, and removes every active
     * potion effect, not only the countdown ones.
     */
    private void startFightNow(ActiveDuel duel, Player a, Player b) {
        duel.countdown = false;
        for (Player player : List.of(a, b)) {
            player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));
            player.sendTitle(ChatColor.GREEN + "开始！", ChatColor.WHITE + duel.kit + "  " + duel.score1 + " - " + duel.score2, 0, 30, 10);
            player.sendMessage(plugin.message("&a对局开始。比分: " + duel.score1 + " - " + duel.score2));
            if (duel.arena.countdownSound()) playFightStartSound(player);
        }
    }

    /**
     * Pitch rises as the count falls: 3 gives chime 0.85 and bell 1.10, 2 gives 1.05 and 1.30, and
     * 1 (the default case) gives 1.25 and 1.50.
     */
    private void playCountdownSound(Player player, int count) {
        float basePitch = switch (count) {
            case 3 -> 0.85F;
            case 2 -> 1.05F;
            default -> 1.25F;
        };
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.85F, basePitch);
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.6F, basePitch + 0.25F);
    }

    private void playFightStartSound(Player player) {
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0F, 1.7F);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.85F, 1.25F);
    }

    void handleDeath(Player loser) {
        ActiveDuel duel = active.get(loser.getUniqueId());
        // roundEnding ensures only one death is scored per round, even if a second death event
        // arrives before finishRound runs.
        if (duel == null || duel.roundEnding) return;
        UUID winnerId = duel.opponent(loser.getUniqueId());
        Player winner = Bukkit.getPlayer(winnerId);
        // If the winner is already offline, the duel ends with the dead player as the winner.
        if (winner == null) {
            endByDisconnect(duel, loser.getUniqueId());
            return;
        }
        duel.roundEnding = true;
        if (winnerId.equals(duel.p1)) {
            duel.score1++;
        } else {
            duel.score2++;
        }
        // Waits 2 ticks before respawning and moving the loser.
        Bukkit.getScheduler().runTaskLater(plugin, () -> finishRound(duel, winner, loser), 2L);
    }

    /**
     * The loser is respawned and sent to the lobby at once, while the winner stays in the arena.
     * The next step runs after 60 ticks (3 seconds).
     */
    private void finishRound(ActiveDuel duel, Player winner, Player loser) {
        loser.spigot().respawn();
        teleportLobby(loser);
        winner.sendMessage(plugin.message("&a本回合获胜。比分: " + duel.score1 + " - " + duel.score2));
        loser.sendMessage(plugin.message("&c本回合失败，等待下一局或返回大厅。"));
        if (duel.arena.roundWinSound()) {
            for (Player player : List.of(winner, loser)) {
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.0F);
            }
        }
        if (duel.arena.roundFirework()) spawnFirework(winner.getLocation());

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The duel may have ended during the wait, for example through leave or a quit.
            if (active.get(duel.p1) != duel) return;
            // Only one score rises per round, and play stops as soon as one score reaches rounds,
            // so the two scores can't be tied here. With rounds = 3, a score of 3-1 ends the duel
            // with p1 as the winner.
            if (duel.score1 >= duel.rounds || duel.score2 >= duel.rounds) {
                endDuel(duel, Bukkit.getPlayer(duel.score1 > duel.score2 ? duel.p1 : duel.p2), Bukkit.getPlayer(duel.score1 > duel.score2 ? duel.p2 : duel.p1));
            } else if (!duel.arena.resetEachRound()) {
                duel.roundEnding = false;
                beginRound(duel);
            } else {
                // With a reset, the winner leaves the arena first. Placed blocks are cleared, the
                // snapshot is restored, and a fresh snapshot is captured before the next round.
                teleportLobby(winner);
                restoreArena(duel, () -> {
                    if (active.get(duel.p1) != duel) return;
                    duel.placedBlocks.clear();
                    duel.snapshot = ArenaSnapshot.capture(duel.arena);
                    duel.roundEnding = false;
                    beginRound(duel);
                });
            }
        }, 60L);
    }

    /**
     * Refuses duelists, current spectators and targets not in a duel. Otherwise it removes the
     * spectator from any queue, empties their inventory and teleports them to the target.
     */
    void watch(Player spectator, Player target) {
        if (isInDuel(spectator)) { spectator.sendMessage(plugin.message("&c对局中不能观战。")); return; }
        if (isSpectating(spectator)) { spectator.sendMessage(plugin.message("&c你已经在观战了。")); return; }
        ActiveDuel duel = active.get(target.getUniqueId());
        if (duel == null) { spectator.sendMessage(plugin.message("&c只能旁观正在对局的玩家。")); return; }
        plugin.queues().leave(spectator, false);
        spectators.put(spectator.getUniqueId(), duel);
        spectator.closeInventory();
        spectator.getInventory().clear();
        spectator.teleport(target.getLocation());
        ensureSpectatorMode(spectator);
        // Spectator mode is applied again after 5 and 20 ticks; each call does nothing once the
        // player is no longer in spectators.
        Bukkit.getScheduler().runTaskLater(plugin, () -> ensureSpectatorMode(spectator), 5L);
        Bukkit.getScheduler().runTaskLater(plugin, () -> ensureSpectatorMode(spectator), 20L);
        spectator.sendMessage(plugin.message("&a正在旁观 " + target.getName() + " 的对局。"));
        spectator.sendMessage(plugin.message("&e/leave 结束观战！"));
    }

    void tickSpectators() {
        // Iterates over a copy because offline entries are removed during the loop.
        for (UUID uuid : new ArrayList<>(spectators.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline()) {
                spectators.remove(uuid);
                continue;
            }
            ensureSpectatorMode(player);
        }
    }

    private void ensureSpectatorMode(Player player) {
        if (player == null || !player.isOnline() || !spectators.containsKey(player.getUniqueId())) return;
        if (player.getGameMode() != GameMode.SPECTATOR) player.setGameMode(GameMode.SPECTATOR);
    }

    /**
     * A duelist who quits loses and the opponent wins. The quitting player is also dropped from
     * spectators and queues.
     */
    void handleQuit(Player player) {
        ActiveDuel duel = active.get(player.getUniqueId());
        if (duel != null) endByDisconnect(duel, duel.opponent(player.getUniqueId()));
        spectators.remove(player.getUniqueId());
        plugin.queues().leave(player, false);
    }

    private void endByDisconnect(ActiveDuel duel, UUID winnerId) {
        endDuel(duel, Bukkit.getPlayer(winnerId), Bukkit.getPlayer(duel.opponent(winnerId)));
    }

    /**
     * Both players are removed from active first, so any pending countdown or round task sees the
     * mismatch and stops. A null winner is reported as unknown in the summary and passed to stats
     * as a null winnerId.
     */
    private void endDuel(ActiveDuel duel, Player winner, Player loser) {
        active.remove(duel.p1);
        active.remove(duel.p2);
        UUID winnerId = winner == null ? null : winner.getUniqueId();
        // Clamped at zero in case the system clock moved backwards during the match.
        long durationMillis = Math.max(0L, System.currentTimeMillis() - duel.startedAt);
        if (winner != null) winner.sendMessage(plugin.message("&a你赢得了整场单挑。"));
        if (loser != null) loser.sendMessage(plugin.message("&c你输掉了整场单挑。"));
        plugin.stats().recordMatch(duel.p1, duel.p2, winnerId, duel.kit, duel.score1, duel.score2, durationMillis);
        sendMatchSummary(duel, winnerId);
        // Frees the arena and retries matchmaking. With resetOnEnd, this runs only after the
        // restore completes.
        Runnable releaseArena = () -> {
            duel.arena.inUse(false);
            plugin.queues().tryMatchAll();
        };
        Runnable teleportPlayers = () -> {
            // Iterates over a copy because teleportLobby and the removal both change spectators.
            for (UUID uuid : new ArrayList<>(spectators.keySet())) {
                if (spectators.get(uuid) == duel) {
                    teleportLobby(Bukkit.getPlayer(uuid));
                    spectators.remove(uuid);
                }
            }
            teleportLobby(winner);
            teleportLobby(loser);
            if (!duel.arena.resetOnEnd()) {
                releaseArena.run();
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, () -> restoreArena(duel, releaseArena), 1L);
            }
        };
        // Players and spectators are moved one tick later, not inside the calling event handler.
        Bukkit.getScheduler().runTaskLater(plugin, teleportPlayers, 1L);
    }

    private void sendMatchSummary(ActiveDuel duel, UUID winnerId) {
        long durationMillis = Math.max(0L, System.currentTimeMillis() - duel.startedAt);
        int playedRounds = duel.score1 + duel.score2;
        Player p1 = Bukkit.getPlayer(duel.p1);
        Player p2 = Bukkit.getPlayer(duel.p2);
        sendMatchSummaryTo(duel, p1, duel.p2, winnerId, durationMillis, playedRounds);
        sendMatchSummaryTo(duel, p2, duel.p1, winnerId, durationMillis, playedRounds);
    }

    private void sendMatchSummaryTo(ActiveDuel duel, Player player, UUID opponentId, UUID winnerId, long durationMillis, int playedRounds) {
        if (player == null) return;
        // A null winner shows as unknown; otherwise the result depends on whether this player is
        // the winner.
        String result = winnerId == null ? "&e未知" : player.getUniqueId().equals(winnerId) ? "&a胜利" : "&c失败";
        player.sendMessage(plugin.message("&6&m------------------------------"));
        player.sendMessage(plugin.message("&e比赛信息"));
        player.sendMessage(plugin.message("&7结果: " + result));
        player.sendMessage(plugin.message("&7模式: &f" + duel.kit));
        player.sendMessage(plugin.message("&7对手: &f" + playerName(opponentId)));
        player.sendMessage(plugin.message("&7比分: &f" + duel.scoreFor(player.getUniqueId()) + " - " + duel.scoreFor(opponentId)));
        player.sendMessage(plugin.message("&7局数: &f" + playedRounds + " / 目标胜场 " + duel.rounds));
        player.sendMessage(plugin.message("&7持续时间: &f" + formatDuration(durationMillis)));
        player.sendMessage(plugin.message("&6&m------------------------------"));
    }

    /**
     * Falls back to the offline player's stored name, then to the UUID string.
     */
    private String playerName(UUID uuid) {
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name == null ? uuid.toString() : name;
    }

    /**
     * Whole seconds only. For example, 125000 ms is 125 s, giving 2分5秒, and 9500 ms gives 9秒.
     */
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        if (minutes > 0L) return minutes + "分" + seconds + "秒";
        return seconds + "秒";
    }

    /**
     * Player-placed blocks are cleared first, then the snapshot restore runs and calls done when
     * it finishes.
     */
    private void restoreArena(ActiveDuel duel, Runnable done) {
        clearPlacedBlocks(duel);
        duel.snapshot.restore(plugin, duel.arena, done);
    }

    private void clearPlacedBlocks(ActiveDuel duel) {
        // Iterates over a copy. setType is called with physics disabled, so neighbouring blocks
        // are not updated by the removal.
        for (BlockKey key : new HashSet<>(duel.placedBlocks)) {
            World world = Bukkit.getWorld(key.world());
            if (world != null) world.getBlockAt(key.x(), key.y(), key.z()).setType(Material.AIR, false);
        }
        duel.placedBlocks.clear();
    }

    /**
     * State is reset before the kit is given, again after the teleport, and once more next tick if
     * the player is still online and in a duel. This undoes changes that arrive with the teleport
     * or just after it.
     */
    private void prepare(Player player, Location spawn, String kit) {
        lobbyItemSuppressed.remove(player.getUniqueId());
        player.setGameMode(GameMode.SURVIVAL);
        resetDuelPlayerState(player);
        plugin.kits().giveKit(player, kit);
        player.teleport(spawn);
        resetDuelPlayerState(player);
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline() && isInDuel(player)) resetDuelPlayerState(player);
        });
    }

    private void resetDuelPlayerState(Player player) {
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        // Saturation is set to 0 while food is kept full.
        player.setSaturation(0F);
        player.setExhaustion(0F);
        player.setFireTicks(0);
        new ArrayList<>(player.getActivePotionEffects()).forEach(e -> player.removePotionEffect(e.getType()));
    }

    /**
     * Removes the player from spectators and returns them to survival with full health and an
     * empty inventory. If no lobby location is set, the reset still happens without a teleport.
     */
    private void teleportLobby(Player player) {
        if (player == null || !player.isOnline()) return;
        spectators.remove(player.getUniqueId());
        player.setGameMode(GameMode.SURVIVAL);
        player.setHealth(player.getMaxHealth());
        player.setFireTicks(0);
        player.getInventory().clear();
        player.getInventory().setArmorContents(null);
        player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));
        Location lobby = plugin.lobby();
        if (lobby != null) player.teleport(lobby);
    }

    void sendToLobby(Player player) {
        teleportLobby(player);
    }

    /**
     * Applies only to players in the lobby area who are neither duelling nor spectating. Fixed
     * tools are placed in slots 0, 2, 4 and 6, and a lobby tool is taken out of the off hand.
     */
    void tickLobbyPlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!plugin.inLobby(player.getLocation()) || isInDuel(player) || isSpectating(player)) {
                continue;
            }
            PlayerInventory inv = player.getInventory();
            if (isAnyLobbyTool(inv.getItemInOffHand())) inv.setItemInOffHand(null);
            ensureLobbySlot(inv, 0, Material.IRON_SWORD, "加入队列");
            ensureLobbySlot(inv, 2, Material.DIAMOND_SWORD, "单挑玩家");
            ensureLobbySlot(inv, 4, Material.SPYGLASS, "观战");
            ensureLobbySlot(inv, 6, Material.BOOK, "编辑装备");
        }
    }

    /**
     * Matches by the colour-stripped display name only, so any item with one of these names counts
     * as a tool.
     */
    boolean isLobbyTool(ItemStack item, String name) {
        return item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                && ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals(name);
    }

    boolean isAnyLobbyTool(ItemStack item) {
        return isLobbyTool(item, "加入队列") || isLobbyTool(item, "单挑玩家") || isLobbyTool(item, "观战") || isLobbyTool(item, "编辑装备");
    }

    /**
     * A successful check also removes the block from placedBlocks, so each placed block can pass
     * this check once. Players not in a duel always get false.
     */
    boolean canBreakPlacedBlock(Player player, Location location) {
        ActiveDuel duel = active.get(player.getUniqueId());
        return duel != null && duel.placedBlocks.remove(BlockKey.of(location));
    }

    void recordPlacedBlock(Player player, Location location) {
        ActiveDuel duel = active.get(player.getUniqueId());
        if (duel != null) duel.placedBlocks.add(BlockKey.of(location));
    }

    private static ItemStack lobbyItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW.toString() + ChatColor.BOLD + name);
        meta.setUnbreakable(true);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Keeps a slot only if both the material and the stripped name match; anything else in that
     * slot is overwritten.
     */
    private static void ensureLobbySlot(PlayerInventory inv, int slot, Material material, String name) {
        ItemStack current = inv.getItem(slot);
        if (current != null && current.getType() == material && current.hasItemMeta() && current.getItemMeta().hasDisplayName()
                && ChatColor.stripColor(current.getItemMeta().getDisplayName()).equals(name)) {
            return;
        }
        inv.setItem(slot, lobbyItem(material, name));
    }

    private void spawnFirework(Location location) {
        Firework firework = (Firework) location.getWorld().spawnEntity(location, EntityType.FIREWORK_ROCKET);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(FireworkEffect.builder().withColor(Color.YELLOW, Color.RED).with(FireworkEffect.Type.BALL_LARGE).trail(true).build());
        // Power 1 sets the firework's flight duration.
        meta.setPower(1);
        firework.setFireworkMeta(meta);
    }

    private record Challenge(UUID challenger, String kit, int rounds, long createdAt) {}
    /**
     * Identifies a block by world name and block coordinates, so positions within one block share
     * a key.
     */
    private record BlockKey(String world, int x, int y, int z) {
        static BlockKey of(Location location) {
            return new BlockKey(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
        }
    }

    /**
     * Per-match state shared by both players' entries in active. Scores and flags are changed only
     * by the enclosing manager.
     */
    static final class ActiveDuel {
        private final UUID p1;
        private final UUID p2;
        private final String kit;
        private final int rounds;
        private final Arena arena;
        /**
         * Not final: after each round with a per-round reset, the snapshot is replaced by a new
         * capture.
         */
        private ArenaSnapshot snapshot;
        private final long startedAt;
        /**
         * score1 belongs to p1 and score2 to p2; each counts rounds won.
         */
        private int score1;
        private int score2;
        /**
         * roundEnding runs from a scored death until the next round begins. countdown is true only
         * during the pre-fight timer.
         */
        private boolean roundEnding;
        private boolean countdown;
        /**
         * Blocks placed by either player during the match; they are cleared whenever the arena is
         * restored.
         */
        private final Set<BlockKey> placedBlocks = new HashSet<>();

        private ActiveDuel(UUID p1, UUID p2, String kit, int rounds, Arena arena, ArenaSnapshot snapshot) {
            this.p1 = p1;
            this.p2 = p2;
            this.kit = kit;
            this.rounds = rounds;
            this.arena = arena;
            this.snapshot = snapshot;
            this.startedAt = System.currentTimeMillis();
        }

        /**
         * Any UUID other than p1 returns p1, so the result is only meaningful for the two
         * duelists.
         */
        private UUID opponent(UUID player) {
            return player.equals(p1) ? p2 : p1;
        }

        /**
         * Any UUID other than p1 returns score2.
         */
        private int scoreFor(UUID player) {
            return player.equals(p1) ? score1 : score2;
        }

        boolean contains(Location location) {
            return arena.protects(location);
        }

        boolean onlyBreakPlayerPlacedBlocks() {
            return arena.onlyBreakPlayerPlacedBlocks();
        }

        boolean allowBlockPlace() {
            return arena.allowBlockPlace();
        }

        boolean allowBlockPlaceOutsideArena() {
            return arena.allowBlockPlaceOutsideArena();
        }

        UUID firstPlayer() {
            return p1;
        }

        UUID secondPlayer() {
            return p2;
        }

        String kit() {
            return kit;
        }

        String arenaName() {
            return arena.name();
        }

        /**
         * Any UUID other than p1 gets spawn2.
         */
        Location spawnFor(UUID player) {
            return player.equals(p1) ? arena.spawn1() : arena.spawn2();
        }
    }
}
