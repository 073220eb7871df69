/*
 * Checks what enabling the plugin creates and what it reads back: data files, command executors,
 * default kits, saved positions, arena and lobby bounds, lobby world settings and tab completion.
 * Most assertions call the plugin's accessors directly instead of searching printed output. Where
 * data must outlive the plugin, the test calls console.stop(), which runs onDisable, and then
 * reads the file or starts a second ConsoleRun on the same folder.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTest {
    @TempDir File folder;

    @Test
    void enablingWritesTheDataFilesAndRegistersEveryCommand() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        File data = new File(folder, "PvPDuel");
        // There is one default kit file for each mode, the same five modes the queue menu lists.
        for (String file : List.of("config.yml", "arenas.yml", "default-kits/Sword.yml", "default-kits/Axe.yml",
                "default-kits/BUHC.yml", "default-kits/Mace.yml", "default-kits/Crystal.yml")) {
            assertTrue(new File(data, file).isFile(), file);
        }
        // ConsoleMain registers every plugin.yml command with no executor, so a non-null executor
        // shows that the plugin attached one to each command in this list.
        for (String command : List.of("duel", "queue", "kit", "queueleave", "duelset", "pvpset", "pvpduel", "info", "spec", "leave")) {
            assertNotNull(run.console.server().getPluginCommand(command).getExecutor(), command);
        }
        String out = run.run("join alice", "alice /info");
        assertTrue(out.contains("[alice] 作者：ExampleDev\n[alice] 语言：中文\n[alice] 版本：1.0.0"), out);
        run.run("console /pvpset alice 1200", "alice /duelset create arena1");
        run.console.stop();
        // stats.yml is read only after stop(), which runs onDisable, so this check passes whether
        // points are written when they are set or on disable.
        assertTrue(Files.readString(new File(data, "stats.yml").toPath()).contains("points: 1200"));
    }

    @Test
    void aDefaultKitFileReadsBackAsTheBuiltInKit() throws Exception {
        KitManager kits = new ConsoleRun(folder).plugin().kits();
        ItemStack[] fromFile = kits.getDefaultKit("Mace");
        assertTrue(new File(folder, "PvPDuel/default-kits/Mace.yml").delete());
        // With the file deleted, the lowercase name still yields the Mace kit. Slots are compared
        // through serialize(), with empty slots kept as null so that positions line up.
        ItemStack[] builtIn = kits.getDefaultKit("mace");
        assertEquals(Arrays.stream(builtIn).map(item -> item == null ? null : item.serialize()).toList(),
                Arrays.stream(fromFile).map(item -> item == null ? null : item.serialize()).toList());
        // Slot 35 holds a block-state item whose stored contents include 27 splash potions, so
        // nested contents survive the round trip through the file.
        ItemStack[] box = ((BlockStateMeta) fromFile[35].getItemMeta()).getBlockState().getInventory().getContents();
        assertEquals(27, Arrays.stream(box).filter(item -> item != null && item.getType() == Material.SPLASH_POTION).count());
    }

    @Test
    void positionsReadBackAfterARestart() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        // The second click on 11 comes after the move, so the lobby point is 1.5 64 -2.5 and the
        // test checks that fractional and negative values survive.
        run.run("alice /duelset", "alice click 11", "alice move 1.5 64 -2.5", "alice click 11");
        run.console.stop();
        // A second ConsoleRun on the same folder loads what the stopped one saved.
        PvPDulePlugin plugin = new ConsoleRun(folder).plugin();
        Arena arena = plugin.arenas().get("arena1");
        assertEquals(List.of(20.0, 70.0, 20.0), List.of(arena.pos2().getX(), arena.pos2().getY(), arena.pos2().getZ()));
        assertEquals(15, arena.spawn2().getBlockZ());
        assertEquals(-2.5, plugin.lobby().getZ());
        assertEquals("world", plugin.lobby().getWorld().getName());
    }

    @Test
    void arenaBoxesIncludeTheirFarEdgeOnly() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        Arena arena = run.plugin().arenas().get("arena1");
        World world = arena.pos1().getWorld();
        // The box covers whole blocks from pos1 at 0 64 0 to pos2 at 20 70 20: x 20.9 and y 70.5
        // are inside, while x 21, y 71 and x -0.5 fall outside.
        assertTrue(arena.contains(new Location(world, 20.9, 70.5, 20.9)));
        assertTrue(arena.contains(new Location(world, 0, 64, 0)));
        assertFalse(arena.contains(new Location(world, 21, 70, 20)));
        assertFalse(arena.contains(new Location(world, -0.5, 64, 0)));
        assertFalse(arena.contains(new Location(world, 10, 71, 10)));
        // protects drops the height bound, so y 200 above the arena counts, but it keeps the x and
        // z bounds and the world: z 21 does not count, and neither does a world named other.
        assertTrue(arena.protects(new Location(world, 10, 200, 10)));
        assertFalse(arena.protects(new Location(world, 10, 64, 21)));
        assertFalse(arena.protects(new Location(new World("other"), 10, 64, 10)));
    }

    @Test
    void aDeletedLobbyOrAnUnknownWorldReadsAsNoLocation() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        // Clicks 10, 12 and 13, with the move to 5 64 5 in between, set the lobby and its further
        // points; 5 64 5 then counts as lobby.
        run.run("join alice op", "alice /duelset", "alice click 11", "alice click 10", "alice click 12", "alice move 5 64 5",
                "alice click 13");
        PvPDulePlugin plugin = run.plugin();
        assertTrue(plugin.inLobby(new Location(plugin.lobby().getWorld(), 5, 64, 5)));
        // Slot 15 removes the lobby: lobby() and lobbyPos1() read null and the stored lobby.pos2
        // is an empty string.
        run.run("alice click 15");
        assertNull(plugin.lobby());
        assertNull(plugin.lobbyPos1());
        assertEquals("", plugin.getConfig().getString("lobby.pos2"));
        // A saved location in a world the server does not have, here nether, reads back as null.
        assertNull(LocationUtil.deserialize("nether,1.0,2.0,3.0,0.0,0.0"));
    }

    @Test
    void theLobbyPointGuardsARadiusWithoutCorners() throws Exception {
        ConsoleRun run = new ConsoleRun(folder);
        run.run("join alice op", "alice /duelset", "alice click 11", "alice click 11", "alice close", "wait 100");
        PvPDulePlugin plugin = run.plugin();
        // After 100 ticks in the lobby alice has night vision, and the lobby's world is set to
        // hard difficulty, noon at time 6000, no storm, no monsters and no mob spawning.
        assertTrue(plugin.getServer().getPlayerExact("alice").getActivePotionEffects().stream()
                .anyMatch(effect -> effect.getType() == org.bukkit.potion.PotionEffectType.NIGHT_VISION));
        World world = plugin.lobby().getWorld();
        // A point 30 blocks along x at the same height counts as lobby, but one block higher does
        // not, so the check depends on height as well.
        assertTrue(plugin.inLobby(new Location(world, 30, 64, 0)));
        assertFalse(plugin.inLobby(new Location(world, 30, 65, 0)));
        assertEquals(org.bukkit.Difficulty.HARD, world.getDifficulty());
        assertEquals(6000L, world.getTime());
        assertFalse(world.hasStorm() || world.getAllowMonsters());
        assertEquals(false, world.getGameRuleValue(org.bukkit.GameRule.DO_MOB_SPAWNING));
    }

    @Test
    void everyCommandCompletes() throws Exception {
        ConsoleRun run = ConsoleRun.withArena(folder);
        run.run(ConsoleRun.FIGHT);
        // /spec offers the two fighters, /duel b and /duel bob s match bob and Sword regardless of
        // case, and the duelset, pvpduel and pvpset arguments match by prefix.
        String out = run.run("join carol", "carol tab /spec", "carol tab /duel b", "carol tab /duel bob s", "alice tab /duelset arena1 c",
                "alice tab /duelset arena1 kit m", "alice tab /pvpduel savekit c", "alice tab /pvpset c", "carol tab /pvpset c",
                "carol tab /info");
        assertTrue(out.contains("[carol] tab: alice, bob\n"), out);
        assertTrue(out.contains("[carol] tab: bob\n[carol] tab: Sword\n"), out);
        assertTrue(out.contains("[alice] tab: countdown, crystal\n[alice] tab: Mace\n[alice] tab: Crystal\n[alice] tab: carol\n"), out);
        // carol gets no completions for /pvpset, where alice got carol, and none for /info.
        assertTrue(out.contains("[carol] tab: \n[carol] tab: \n"), out);
    }
}
