/*
 * Plays whole duels through ConsoleRun scripts and checks the flow end to end: challenges and
 * their accept links, the countdown, rounds and arena resets, forfeits by leave or quit, refusals,
 * expiry, queue matching, and points and streaks. Time moves only through "wait" ticks, so
 * countdowns and expiry are checked at exact tick counts.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DuelTest {
    @TempDir File folder;

    @Test
    void aDeathEndsAOneRoundDuelAndScoresIt() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        String out = run.run("alice /duel bob Sword 1");
        // The challenge message embeds accept and deny commands keyed by the challenger's UUID,
        // which is why later lines accept with ConsoleRun.ALICE.
        assertTrue(out.contains("[bob] [PvPDuel] [同意] (/duel _accept " + ConsoleRun.ALICE + ")   [拒绝] (/duel _deny "), out);
        out = run.run("bob /duel _accept " + ConsoleRun.ALICE, "bob show", "wait 80");
        // On accepting, bob stands at spawn2, 15 64 15, holding the Sword kit.
        assertTrue(out.contains("bob: world 15.0 64.0 15.0, SURVIVAL, health 20.0, inventory: 0 DIAMOND_SWORD | 36 DIAMOND_BOOTS"), out);
        assertTrue(out.contains("[alice] 3 准备开始"), out);
        // Within the 80 ticks waited, the countdown shows 3, 2 and 1 in order and then the start
        // line with the 0 - 0 score.
        assertTrue(out.indexOf("[bob] 2 准备开始") < out.indexOf("[bob] 1 准备开始") && out.contains("[bob] 开始！ Sword  0 - 0"), out);
        out = run.run("bob die", "wait 70", "bob /duel stats", "alice /duel stats alice", "alice /duel top");
        assertTrue(out.contains("[alice] [PvPDuel] 结果: 胜利"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 比分: 0 - 1\n[bob] [PvPDuel] 局数: 1 / 目标胜场 1"), out);
        // alice goes to 1010 after one win and bob to 995 after one loss. Together with the 1020
        // after two wins below, this is 10 points per win and 5 lost per loss.
        assertTrue(out.contains("[bob] [PvPDuel] 积分: 995"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 积分: 1010\n[alice] [PvPDuel] 胜场/败场: 1 / 0\n[alice] [PvPDuel] 胜率: 100%"), out);
        assertTrue(out.contains("[alice] [PvPDuel] #1 alice 积分: 1010 胜场: 1\n[alice] [PvPDuel] #2 bob 积分: 995 胜场: 0"), out);
        // The arena is released once the match ends.
        assertFalse(run.plugin().arenas().get("arena1").inUse());
    }

    @Test
    void roundsResetTheArenaAndTheMatchGoesOnUntilTheTarget() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // OBSIDIAN is placed before the duel and STONE during it.
        run.run("alice /duelset arena1 place true", "alice place 8 64 8 OBSIDIAN", "alice /duel bob Sword 2",
                "bob /duel _accept " + ConsoleRun.ALICE, "wait 80", "bob place 10 64 10 STONE", "bob die", "wait 70");
        // The round reset removes the stone placed during the duel but keeps the obsidian placed
        // before it.
        assertEquals(Material.AIR, run.plugin().arenas().get("arena1").pos1().getWorld().getBlockAt(10, 64, 10).getType());
        assertEquals(Material.OBSIDIAN, run.plugin().arenas().get("arena1").pos1().getWorld().getBlockAt(8, 64, 8).getType());
        // bob dies first, so alice leads 1 - 0. alice's death levels it at 1 - 1, and bob's second
        // death makes 2 - 1, reaching the target of 2 after 3 rounds.
        String out = run.run("wait 80", "alice die", "wait 150", "bob die", "wait 70", "bob /duel stats");
        assertTrue(out.contains("[bob] [PvPDuel] 本回合获胜。比分: 1 - 1"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 比分: 2 - 1\n[alice] [PvPDuel] 局数: 3 / 目标胜场 2"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 回合胜负: 1 - 2"), out);
    }

    @Test
    void aDuelEndedByLeaveOrQuitGivesOneResultAndNoNewRound() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // bob loses round 1 of a first-to-3 and then leaves in the pause after it. The following
        // 100 ticks would cover a new countdown, which must not appear.
        run.run("alice /duel bob Sword 3", "bob /duel _accept " + ConsoleRun.ALICE, "wait 80", "bob die", "wait 20");
        String out = run.run("bob /leave", "wait 100");
        assertTrue(out.contains("[alice] [PvPDuel] 结果: 胜利"), out);
        assertFalse(out.contains("准备开始") || out.contains("开始！"), out);
        run.run("alice /duel bob Sword 1", "bob /duel _accept " + ConsoleRun.ALICE, "wait 10");
        // bob quits during the countdown, and exactly one win message must follow. alice's 1020
        // counts this win and the forfeit above at 10 each.
        out = run.run("bob quit", "wait 80", "alice /duel stats");
        assertEquals(out.indexOf("你赢得了整场单挑"), out.lastIndexOf("你赢得了整场单挑"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 积分: 1020"), out);
    }

    @Test
    void challengesAreRefusedWhenTheyCannotStart() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // The refusals in turn are: unknown target, non-numeric rounds, 21 and 0 outside 1 to 20,
        // self-challenge, and a kit disabled in the only arena.
        String out = run.run("alice /duel carol", "alice /duel bob Sword x", "alice /duel bob Sword 21", "alice /duel bob Sword 0",
                "alice /duel alice Sword 1", "alice /duelset arena1 kit Axe false", "alice /duel bob Axe 1");
        assertTrue(out.contains("[alice] [PvPDuel] 目标玩家不在线。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 局数必须是数字。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 局数必须在 1 到 20 之间。\n[alice] [PvPDuel] 局数必须在 1 到 20 之间。"), out);
        // The self-challenge and the disabled Axe kit both give the can't-start message.
        assertTrue(out.contains("[alice] [PvPDuel] 不能开始单挑：玩家状态或竞技场不可用。\n[alice] [PvPDuel] 已将"), out);
        assertTrue(out.endsWith("[alice] [PvPDuel] 不能开始单挑：玩家状态或竞技场不可用。\n"), out);
        out = run.run("bob /queue", "bob click 10", "alice /duel bob Sword 1", "bob /duel alice Sword 1");
        assertTrue(out.contains("[alice] [PvPDuel] 该玩家正在队列中，不能向他发起单挑。"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 你已经在队列中，不能发起单挑。请先使用 /queueleave 退出队列。"), out);
        // With queue-rounds at 21, matching the two queued players fails with the range message to
        // bob. Afterwards alice's own challenge to bob goes through.
        run.plugin().getConfig().set("settings.queue-rounds", 21);
        out = run.run("alice /queue", "alice click 10", "alice /duel bob Sword 1");
        assertTrue(out.contains("[bob] [PvPDuel] 局数必须在 1 到 20 之间。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 已向 bob 发起 Sword 单挑"), out);
    }

    @Test
    void challengesCanBeDeniedWithdrawnOrLeftToExpire() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // Denying works by the challenger's name, and the later accept finds no challenge left.
        String out = run.run("alice /duel bob Sword 1", "bob /duel deny alice", "bob /duel _accept " + ConsoleRun.ALICE);
        assertTrue(out.contains("[bob] [PvPDuel] 已拒绝 alice 的单挑邀请。\n[alice] [PvPDuel] bob 拒绝了你的单挑邀请。"), out);
        assertTrue(out.endsWith("[bob] [PvPDuel] 没有来自该玩家的挑战。\n"), out);
        out = run.run("alice /duel bob Sword 1", "alice /duel leave", "bob /duel _accept " + ConsoleRun.ALICE);
        assertTrue(out.contains("[alice] [PvPDuel] 已取消你发出的待处理决斗请求。"), out);
        assertTrue(out.endsWith("[bob] [PvPDuel] 没有来自该玩家的挑战。\n"), out);
        // A challenge lasts 600 ticks. Nothing expires at 599, and the next tick expires it for
        // both sides.
        out = run.run("alice /duel bob Sword 1", "wait 599");
        assertFalse(out.contains("过期。"), out);
        out = run.run("wait 1", "bob /duel _accept " + ConsoleRun.ALICE);
        assertTrue(out.contains("[bob] [PvPDuel] 来自 alice 的决斗请求已过期。\n[alice] [PvPDuel] 发给 bob 的决斗请求已过期。"), out);
    }

    @Test
    void twoQueuedPlayersAreMatchedWhenAnArenaIsFree() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        run.run(ConsoleRun.FIGHT);
        // arena1 is held by the FIGHT duel, so carol and dave wait in the Axe queue.
        String out = run.run("join carol", "join dave", "carol /queue", "carol click 11", "dave /queue", "dave click 11",
                "dave /queueleave", "dave /queue");
        assertTrue(out.contains("[dave] [PvPDuel] 已退出队列。"), out);
        assertTrue(out.contains("[dave] opens \"匹配队列\": 10 Sword | 11 Axe | 12 BUHC | 13 Mace | 14 Crystal | 49 退出队列"), out);
        // Ending the fight frees arena1, and within the next 80 ticks carol and dave are matched
        // and started.
        out = run.run("dave click 11", "bob die", "wait 70", "wait 80");
        assertTrue(out.contains("[carol] [PvPDuel] 对局开始。比分: 0 - 0"), out);
        assertTrue(run.plugin().duels().isInDuel(run.plugin().getServer().getPlayerExact("dave")));
        // erin joins the BUHC queue, then leaves it with the button in slot 49.
        out = run.run("join erin", "erin /queue", "erin click 12", "erin /queue", "erin click 49");
        assertTrue(out.contains("[erin] [PvPDuel] 已加入 BUHC 队列。"), out);
        assertTrue(out.endsWith("[erin] [PvPDuel] 已退出队列。\n"), out);
    }

    @Test
    void pointsNeverGoBelowZeroAndALossEndsTheStreak() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // bob starts from 3 points, so a 5-point loss would go below zero; the stats must show 0.
        run.run("console /pvpset bob 3");
        run.run(ConsoleRun.FIGHT);
        String out = run.run("bob die", "wait 70", "bob /duel stats");
        assertTrue(out.contains("[bob] [PvPDuel] 积分: 0\n"), out);
        // bob then wins twice in a row. His current and best streaks reach 2, while alice's
        // one-win streak drops to 0 and keeps a best of 1.
        run.run(ConsoleRun.FIGHT);
        run.run("alice die", "wait 70");
        run.run(ConsoleRun.FIGHT);
        out = run.run("alice die", "wait 70", "bob /duel stats", "alice /duel stats");
        assertTrue(out.contains("[bob] [PvPDuel] 当前连胜: 2\n[bob] [PvPDuel] 最高连胜: 2"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 当前连胜: 0\n[alice] [PvPDuel] 最高连胜: 1"), out);
    }
}
