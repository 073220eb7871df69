/*
 * Drives the plugin's listeners end to end through ConsoleRun. Each run call feeds console lines
 * such as joins, menu clicks, moves, block actions, deaths and tick waits, and returns the printed
 * text that the assertions search. The tests check the printed menus and messages and also the
 * state behind them: the arena registry, arenas.yml, open inventories and world blocks. Many tests
 * run in phases on one ConsoleRun, so later calls depend on what earlier ones left behind, as when
 * a match must end through a death and a wait before the next FIGHT.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenerTest {
    /**
     * JUnit supplies a new empty folder for each test, so arenas, kits and stats saved by one test
     * never reach the next; the plugin keeps its files in the PvPDuel subfolder, as the arenas.yml
     * path read below shows.
     */
    @TempDir File folder;

    @Test
    void adminMenusCreateAndEditAnArena() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        // Each move comes just before the click that records a point, so that click sees the new
        // position; clicks 33 and 38 right then change two of the arena's toggles before click 14.
        String out = run.run("join alice op", "alice /duelset", "alice click 13", "alice click 0", "alice click 10",
                "alice move 20 70 20", "alice click 11", "alice move 5 64 5", "alice click 12", "alice move 15 64 15", "alice click 13",
                "alice click 33", "alice click 38 right", "alice click 14", "alice show");
        // The newline right after slot 0 shows that the management menu lists no arena yet when it
        // first opens.
        assertTrue(out.contains("[alice] opens \"竞技场管理\": 0 创建新竞技场\n"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 已创建竞技场: arena1"), out);
        // Slot 33 was turned on by a left click and slot 38, Axe, was turned off by a right click,
        // while 34 and 37 keep the values they already had.
        assertTrue(out.contains("33 已开启: 允许放置方块 | 34 已关闭: 范围外放置方块 | 37 模式启用: Sword | 38 模式关闭: Axe"), out);
        // After click 14 alice stands at 5 64 5, not at 15 64 15 where her last move put her.
        assertTrue(out.contains("alice: world 5.0 64.0 5.0"), out);
        Arena arena = run.plugin().arenas().get("arena1");
        assertTrue(arena.complete());
        // arenas.yml is read without stopping the console, so the toggles are already on disk
        // while the plugin runs.
        String yaml = Files.readString(new File(folder, "PvPDuel/arenas.yml").toPath());
        // The place toggle is saved as true, and the disabled Axe mode appears nowhere as a list
        // entry.
        assertTrue(yaml.contains("allow-block-place: true") && !yaml.contains("- Axe"), yaml);
        // In this second phase slot 38 is left-clicked, and the later clicks delete arena1 and
        // open the default Sword kit editor.
        out = run.run("alice /duelset", "alice click 13", "alice click 9", "alice click 38", "alice click 49", "alice click 9",
                "alice click 16", "alice click 4", "alice /duelset", "alice click 15", "alice click 10");
        // A left click on 38 turns Axe back on, unlike the right click in the first phase.
        assertTrue(out.contains("38 模式启用: Axe"), out);
        // Right after the delete, the management menu reopens with only the create slot.
        assertTrue(out.contains("[alice] [PvPDuel] 已删除竞技场: arena1\n[alice] opens \"竞技场管理\": 0 创建新竞技场\n"), out);
        assertNull(run.plugin().arenas().get("arena1"));
        // Slots 0 to 35 are the kit's inventory, 36 to 39 its armour and 40 its offhand; 41 to 53
        // are glass fillers except 49, the hint. The default Sword kit fills only 0 and 36 to 39,
        // so nothing is listed at 40.
        assertTrue(out.endsWith("[alice] opens \"默认 Kit: Sword\": 0 DIAMOND_SWORD | 36 DIAMOND_BOOTS | 37 DIAMOND_LEGGINGS | "
                + "38 DIAMOND_CHESTPLATE | 39 DIAMOND_HELMET | 41 不可放置 | 42 不可放置 | 43 不可放置 | 44 不可放置 | 45 不可放置 | 46 不可放置 | "
                + "47 不可放置 | 48 不可放置 | 49 编辑提示 | 50 不可放置 | 51 不可放置 | 52 不可放置 | 53 不可放置\n"
                + "[alice] [PvPDuel] Kit 编辑提示：0-35 是背包，36-39 是护甲，40 是副手；灰色玻璃板区域不可放物品，关闭界面自动保存。\n"), out);
        // bob joins only after alice has saved the edited default by closing it, and his Sword kit
        // shows the golden apples in slot 1, so a player who has not edited a kit gets the current
        // default.
        out = run.run("alice put 1 GOLDEN_APPLE 3", "alice close", "join bob", "bob /kit", "bob click 10");
        assertTrue(out.contains("[bob] opens \"我的 Kit: Sword\": 0 DIAMOND_SWORD | 1 GOLDEN_APPLE x3 | 36"), out);
    }

    @Test
    void menusLeadFromAPlayerToAChallengeAndNothingCanBeTakenFromThem() throws Exception {
        // The player menu that bob opens lists alice, so withArena already has her online.
        ConsoleRun run = ConsoleRun.withArena(folder);
        String out = run.run("bob /duel", "bob click 1", "bob click 0", "bob click 9", "bob click 12", "bob click 12");
        // Slot 0 of the player menu is alice; in the kit menu slot 12 is BUHC, after Sword at 10
        // and Axe at 11, the same order the queue menu shows.
        assertTrue(out.contains("[bob] opens \"选择单挑玩家\": 0 alice\n[bob] opens \"选择 Kit\": 10 Sword"), out);
        // Slot 12 of the rounds menu is 3 局, and the challenge below repeats 3 as the target
        // number of wins.
        assertTrue(out.contains("[bob] opens \"选择局数\": 10 1 局 | 11 2 局 | 12 3 局"), out);
        // The accept and deny buttons carry bob's id, ConsoleRun.BOB, which alice's /duel _accept
        // or _deny passes back; alice is given 30 seconds to answer.
        assertTrue(out.endsWith("[bob] [PvPDuel] 已向 alice 发起 BUHC 单挑，目标胜场: 3\n"
                + "[alice] [PvPDuel] bob 邀请你进行 BUHC 单挑，目标胜场: 3\n"
                + "[alice] [PvPDuel] 30 秒内点击下方按钮处理请求。\n"
                + "[alice] [PvPDuel] [同意] (/duel _accept " + ConsoleRun.BOB + ")   [拒绝] (/duel _deny " + ConsoleRun.BOB + ")  BUHC 目标胜场 3，30秒后过期\n"), out);
        run.run("alice /duelset", "alice click 11", "alice click 0");
        // ConsoleMain's click empties the clicked slot when the event is not cancelled, so the
        // glass pane still sitting in slot 0 proves the menu cancelled the click.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, run.plugin().getServer().getPlayerExact("alice").getOpenInventory().getTopInventory().getItem(0).getType());
        run.run("alice click 10");
        // The same check applies to slot 10 of the menu that is open after that click.
        assertEquals(Material.EMERALD_BLOCK, run.plugin().getServer().getPlayerExact("alice").getOpenInventory().getTopInventory().getItem(10).getType());
    }

    @Test
    void anEditedKitIsWhatThePlayerGetsInTheNextMatch() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // Slot 45 is a glass filler, so only that put is refused; the put at 40 adds an offhand
        // shield and the click on 36 takes the boots out.
        String out = run.run("bob /kit", "bob click 10", "bob put 0 STONE 5", "bob put 45 STONE", "bob put 40 SHIELD", "bob click 36", "bob close");
        // The save message follows the single refusal directly, so the other puts and the click
        // printed nothing.
        assertTrue(out.contains("[bob] (refused)\n[bob] [PvPDuel] 已保存 Sword Kit。"), out);
        out = run.run("bob /kit", "bob click 10", "bob close");
        // The reopened kit has stone x5 in slot 0 in place of the sword, no boots at 36, and the
        // shield at 40.
        assertTrue(out.contains("\": 0 STONE x5 | 37 DIAMOND_LEGGINGS | 38 DIAMOND_CHESTPLATE | 39 DIAMOND_HELMET | 40 SHIELD | 41 不可放置"), out);
        // bob accepts with alice's id; right after accepting, each player stands at a spawn point,
        // bob at 15 64 15 and alice at 5 64 5.
        out = run.run("alice /duel bob Sword 1", "bob /duel _accept " + ConsoleRun.ALICE, "bob show", "alice show");
        // bob receives his edited kit, while alice, who never edited Sword, receives the default
        // with its sword and boots.
        assertTrue(out.contains("bob: world 15.0 64.0 15.0, SURVIVAL, health 20.0, inventory: 0 STONE x5 | 37 DIAMOND_LEGGINGS | 38 DIAMOND_CHESTPLATE | 39 DIAMOND_HELMET | 40 SHIELD\n"), out);
        assertTrue(out.contains("alice: world 5.0 64.0 5.0, SURVIVAL, health 20.0, inventory: 0 DIAMOND_SWORD | 36 DIAMOND_BOOTS"), out);
    }

    @Test
    void lobbyToolsAreGivenInTheLobbyAndOpenTheirMenus() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // alice sets the lobby at 50 64 50 through the lobby menu, clicking slot 11 and then slot
        // 10.
        run.run("alice move 50 64 50", "alice /duelset", "alice click 11", "alice click 10", "alice close");
        // carol joins after the lobby exists and arrives in it; bob joined earlier at 0 64 0.
        String out = run.run("join carol", "carol show", "wait 20", "carol show", "bob show");
        // Lobby tools are not handed out at join: carol's inventory is empty at first and is
        // filled only after 20 ticks.
        assertTrue(out.contains("carol: world 50.0 64.0 50.0, SURVIVAL, health 20.0, inventory: \n"), out);
        assertTrue(out.contains("carol: world 50.0 64.0 50.0, SURVIVAL, health 20.0, inventory: 0 加入队列 | 2 单挑玩家 | 4 观战 | 6 编辑装备\n"), out);
        // bob, who is away from the lobby, gets no tools during the same ticks.
        assertTrue(out.contains("bob: world 0.0 64.0 0.0, SURVIVAL, health 20.0, inventory: \n"), out);
        // Slot 1 holds no tool, so using it opens nothing, and the exact output ends with four
        // menus.
        out = run.run("carol use 0", "carol use 2", "carol use 4", "carol use 6", "carol use 1");
        // The spectate menu is empty because no match is running, and the player menu lists alice
        // and bob but not carol herself.
        assertEquals("[carol] opens \"匹配队列\": 10 Sword | 11 Axe | 12 BUHC | 13 Mace | 14 Crystal | 49 退出队列\n"
                + "[carol] opens \"选择单挑玩家\": 0 alice | 1 bob\n[carol] opens \"观战对局\": \n"
                + "[carol] opens \"选择编辑装备\": 10 Sword | 11 Axe | 12 BUHC | 13 Mace | 14 Crystal\n", out);
    }

    @Test
    void quittingMidMatchLosesIt() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        run.run(ConsoleRun.FIGHT);
        // bob's quit ends the match: within 5 ticks alice is told she won the whole duel, her
        // points read 1010, and arena1 is no longer in use.
        String out = run.run("bob quit", "wait 5", "alice /duel stats");
        assertTrue(out.contains("[alice] [PvPDuel] 你赢得了整场单挑。"), out);
        assertTrue(out.contains("[alice] [PvPDuel] 积分: 1010"), out);
        assertFalse(run.plugin().arenas().get("arena1").inUse());
    }

    @Test
    void playersAreHeldDuringTheCountdownAndSpectatorsInsideTheArena() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // Right after accepting, bob's move to 18 64 18 leaves him at his spawn, 15 64 15, because
        // the countdown holds him in place.
        String out = run.run("alice /duel bob Sword 1", "bob /duel _accept " + ConsoleRun.ALICE, "bob move 18 64 18", "bob show");
        assertTrue(out.contains("bob: world 15.0 64.0 15.0"), out);
        // After 80 ticks the same move goes through. carol, now spectating, is refused at 30 64
        // 10, which is outside the arena's x range of 0 to 20, but is allowed at 20 90 0, far
        // above pos2's height of 70, so the spectator bound does not use the arena's height.
        out = run.run("wait 80", "bob move 18 64 18", "bob show", "join carol", "carol /spec bob", "carol move 30 64 10",
                "carol move 20 90 0", "carol show");
        assertTrue(out.contains("bob: world 18.0 64.0 18.0"), out);
        assertTrue(out.contains("[carol] (refused)\ncarol: world 20.0 90.0 0.0, SPECTATOR"), out);
        // bob's death ends the one-round match. Two ticks later alice is still held at her spawn,
        // and after 70 more ticks carol can move out and is back in survival.
        out = run.run("bob die", "wait 2", "alice move 1 64 1", "alice show", "wait 70", "carol move 30 64 10", "carol show");
        assertTrue(out.contains("[alice] (refused)\nalice: world 5.0 64.0 5.0"), out);
        assertTrue(out.endsWith("carol: world 30.0 64.0 10.0, SURVIVAL, health 20.0, inventory: \n"), out);
    }

    @Test
    void blockRulesInAMatchFollowTheArenaToggles() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // alice places obsidian at 3 64 3 before any match, so it is an arena block that neither
        // fighter placed.
        run.run("alice place 3 64 3 OBSIDIAN");
        run.run(ConsoleRun.FIGHT);
        World world = run.plugin().arenas().get("arena1").pos1().getWorld();
        // In the first match place is off, so bob's stone at 10 64 10 is refused and the block
        // stays air.
        assertTrue(run.run("bob place 10 64 10 STONE").contains("[bob] (refused)"));
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 10).getType());
        // A death plus 70 ticks ends the match, so the toggle change applies to the next FIGHT.
        run.run("bob die", "wait 70", "alice /duelset arena1 place true");
        run.run(ConsoleRun.FIGHT);
        String out = run.run("bob place 10 64 10 STONE", "bob place 30 64 30 STONE", "bob break 10 64 10", "bob break 3 64 3");
        // Of the four actions, only the place at 30 64 30, outside the arena, and the break of
        // alice's obsidian are refused; bob's stone at 10 64 10 is placed and then broken, which
        // leaves air.
        assertEquals("[bob] (refused)\n[bob] (refused)\n", out);
        assertEquals(Material.OBSIDIAN, world.getBlockAt(3, 64, 3).getType());
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 10).getType());
        run.run("bob die", "wait 70", "alice /duelset arena1 outplace true", "alice /duelset arena1 break false");
        run.run(ConsoleRun.FIGHT);
        // With outplace on and break off, both actions that were refused before now pass, and the
        // obsidian is gone.
        assertEquals("", run.run("bob place 30 64 30 STONE", "bob break 3 64 3"));
        assertEquals(Material.AIR, world.getBlockAt(3, 64, 3).getType());
    }

    @Test
    void arenasAndTheLobbyAreProtectedOutsideMatches() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // The second click on 11 sets a lobby point at 50 64 50; alice, whose own break passes
        // below, puts stone at 10 64 10 inside arena1.
        run.run("alice move 50 64 50", "alice /duelset", "alice click 11", "alice click 11", "alice close", "alice place 10 64 10 STONE");
        String out = run.run("bob break 10 64 10", "bob place 10 100 10 STONE", "bob place 60 64 60 STONE", "bob place 90 64 90 STONE",
                "alice break 10 64 10");
        // bob is refused inside the arena, at 10 100 10 above it because its protection ignores
        // height, and at 60 64 60 near the lobby; 90 64 90 lies outside both areas, and alice's
        // break of her stone passes.
        assertEquals("[bob] (refused)\n[bob] (refused)\n[bob] (refused)\n", out);
        World world = run.plugin().lobby().getWorld();
        assertEquals(Material.STONE, world.getBlockAt(90, 64, 90).getType());
        assertEquals(Material.AIR, world.getBlockAt(10, 64, 10).getType());
    }

    @Test
    void endCrystalsBreakArenaBlocksOnlyWhenAllowed() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // 10 65 10 lies in arena1 and 40 65 40 lies outside it; each blast reaches the obsidian
        // one block below.
        run.run("alice place 10 64 10 OBSIDIAN", "alice place 40 64 40 OBSIDIAN", "alice /duelset arena1 crystal false");
        String out = run.run("explode 10 65 10", "explode 40 65 40");
        // With crystal off, the arena blast breaks nothing while the one outside breaks its
        // obsidian; once crystal is on, the arena blast breaks its obsidian too. ConsoleMain
        // prints 0 both for a cancelled event and for an emptied block list.
        assertTrue(out.contains("broke 0 blocks\n") && out.endsWith("broke 1 blocks\n"), out);
        assertEquals(Material.OBSIDIAN, run.plugin().arenas().get("arena1").pos1().getWorld().getBlockAt(10, 64, 10).getType());
        assertTrue(run.run("alice /duelset arena1 crystal true", "explode 10 65 10").endsWith("broke 1 blocks\n"));
    }
}
