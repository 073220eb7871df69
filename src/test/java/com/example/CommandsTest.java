/*
 * Drives the command classes through ConsoleRun. It feeds scripted lines ("name /command", "join",
 * "click", "show", "move", "wait" ticks) to a test server and returns what they printed. Each test
 * then checks message text, menu contents or plugin state. Tests built with withArena start from
 * arena1, spanning 0 64 0 to 20 70 20 with spawns at 5 64 5 and 15 64 15.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir File folder;

    @Test
    void duelsetNeedsTheAdminPermissionAndAPlayerForArenaSettings() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // The script covers the refusals in order. bob lacks the permission, and the console is
        // limited to help, create and remove. Teleporting to spawn1 of the new arena2 fails
        // because no spawn is set there.
        String out = run.run("bob /duelset create arena2", "console /duelset arena1 pos1", "console /duelset create arena2",
                "alice /duelset arena2 tp spawn1", "alice /duelset arena1 tp spawn2", "alice show", "alice /duelset arena1 place yes",
                "alice /duelset arena1 kit Bow true", "alice /duelset arena1 fly true", "alice /duelset arena3 pos1",
                "console /duelset remove arena2");
        assertTrue(out.startsWith("[bob] [PvPDuel] 你没有权限。\n[console] [PvPDuel] 控制台只能使用 /duelset help、/duelset create、/duelset remove。\n"
                + "[console] [PvPDuel] 已创建或加载竞技场: arena2\n[alice] [PvPDuel] 出生点不存在或参数错误。\n"), out);
        // The second teleport reached arena1's spawn2 at 15 64 15.
        assertTrue(out.contains("alice: world 15.0 64.0 15.0"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 用法: /duelset arena1 place <true|false>\n[alice] [PvPDuel] 未知 Kit: Bow\n"
                + "[alice] [PvPDuel] 未知设置项，输入 /duelset help 查看指令。\n[alice] [PvPDuel] 竞技场不存在，请先使用 /duelset create arena3"), out);
        // The console's remove deletes arena2 again.
        assertTrue(run.plugin().arenas().get("arena2") == null);
    }

    @Test
    void queueOpensTheQueueMenuAndQueueleaveLeavesIt() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // bob's first /queueleave hits the not-queued case. Click 10 picks Sword, the first kit in
        // the menu.
        String out = run.run("bob /queueleave", "bob /queue", "bob click 10", "bob /queueleave", "console /queue");
        assertTrue(out.contains("[bob] [PvPDuel] 你不在队列中。"), out);
        assertTrue(out.contains("[bob] opens \"匹配队列\": 10 Sword"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 已加入 Sword 队列。\n[bob] [PvPDuel] 已退出队列。"), out);
        assertTrue(out.contains("[console] [PvPDuel] 只有玩家可以使用该指令。"), out);
    }

    @Test
    void kitOpensTheKitPicker() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        String out = run.run("join bob", "bob /kit");
        // The picker lists the five configured kits from slot 10 on, and no arena is needed for
        // it.
        assertTrue(out.contains("[bob] opens \"选择编辑装备\": 10 Sword | 11 Axe | 12 BUHC | 13 Mace | 14 Crystal"), out);
    }

    @Test
    void specListsRunningDuelsAndWatchesOne() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        run.run(ConsoleRun.FIGHT);
        // dave never joined, so /spec dave reports him offline; alice's duel comes from FIGHT.
        String out = run.run("join carol", "carol /spec", "carol close", "carol /spec dave", "carol /spec alice", "carol show");
        assertTrue(out.contains("[carol] opens \"观战对局\": 0 alice vs bob"), out);
        assertTrue(out.contains("[carol] [PvPDuel] 目标玩家不在线。"), out);
        assertTrue(out.contains("[carol] [PvPDuel] 正在旁观 alice 的对局。"), out);
        // Watching moves carol to 5 64 5, alice's spawn1, in spectator mode.
        assertTrue(out.contains("carol: world 5.0 64.0 5.0, SPECTATOR"), out);
    }

    @Test
    void leaveEndsSpectatingAndForfeitsADuel() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        run.run(ConsoleRun.FIGHT);
        String out = run.run("join carol", "carol /spec bob", "carol /leave", "bob /leave", "wait 5", "carol /leave");
        assertTrue(out.contains("[carol] [PvPDuel] 你已退出旁观。"), out);
        // Leaving spectating puts carol back in survival mode.
        assertTrue(run.plugin().getServer().getPlayerExact("carol").getGameMode() == GameMode.SURVIVAL);
        assertTrue(out.contains("[bob] [PvPDuel] 你已退出对局，本场判负。\n[alice] [PvPDuel] 你赢得了整场单挑。"), out);
        // carol already left at her first /leave, so the second finds nothing to leave.
        assertTrue(out.contains("[carol] [PvPDuel] 你不在对局或旁观中。"), out);
    }

    @Test
    void pvpsetSetsPointsForAdminsOnly() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        // The lines without points and with a non-number both give the usage line. carol never
        // joins but still gets points through the offline lookup, and -3 reads back as 0.
        String out = run.run("join alice op", "join bob", "alice /pvpset bob 1200", "bob /duel stats", "bob /pvpset bob 5",
                "alice /pvpset bob", "alice /pvpset bob lots", "console /pvpset carol -3", "bob /duel stats carol");
        assertTrue(out.contains("[bob] [PvPDuel] 积分: 1200"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 你没有权限。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 用法: /pvpset <玩家> <分数>\n[alice] [PvPDuel] 用法: /pvpset <玩家> <分数>"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 积分: 0\n"), out);
    }

    @Test
    void pvpduelReloadsAndStoresTheAdminsInventoryAsADefaultKit() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // bob's 1200 points, set before the reload, must still show after it. A bare /pvpduel
        // prints the usage line.
        String out = run.run("console /pvpset bob 1200", "bob /pvpduel reload", "alice /pvpduel reload", "bob /duel stats",
                "alice /pvpduel savekit Nope", "alice /pvpduel", "alice put 0 STONE 7", "alice put 39 DIAMOND_HELMET",
                "alice /pvpduel savekit sword");
        assertTrue(out.contains("[bob] [PvPDuel] 你没有权限。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 已重载配置、Kit、竞技场和统计。"), out);
        assertTrue(out.contains("[bob] [PvPDuel] 积分: 1200"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 未知 Kit: Nope\n[alice] [PvPDuel] 用法: /pvpduel reload | /pvpduel savekit <Kit>"), out);
        run.run("join carol", "alice move 100 64 100");
        out = run.run("bob /duel carol Sword 1", "carol /duel _accept " + ConsoleRun.BOB, "carol show");
        // carol, standing at spawn2, receives the saved default Sword kit: seven stone in slot 0
        // and the helmet in slot 39. This shows that savekit matched "sword" to Sword.
        assertTrue(out.contains("carol: world 15.0 64.0 15.0, SURVIVAL, health 20.0, inventory: 0 STONE x7 | 39 DIAMOND_HELMET\n"), out);
    }
}
