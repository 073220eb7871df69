/*
 * Records every block in an arena's box and puts those blocks back later. capture stores a copy of
 * each block's data. restore can clear entities and blocks, then writes the saved data back in
 * batches over several server ticks. Once every entry is written it sweeps entities again and runs
 * the done callback.
 */
package com.example;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

final class ArenaSnapshot {
    private record Entry(int x, int y, int z, BlockData data) {}
    private final List<Entry> entries = new ArrayList<>();

    static ArenaSnapshot capture(Arena arena) {
        ArenaSnapshot snapshot = new ArenaSnapshot();
        Location a = arena.pos1(), b = arena.pos2();
        // Without both corners or a world the snapshot stays empty, and restore then just runs
        // done.
        if (a == null || b == null || a.getWorld() == null) return snapshot;
        World w = a.getWorld();
        int minX = Math.min(a.getBlockX(), b.getBlockX()), minY = Math.min(a.getBlockY(), b.getBlockY()), minZ = Math.min(a.getBlockZ(), b.getBlockZ());
        int maxX = Math.max(a.getBlockX(), b.getBlockX()), maxY = Math.max(a.getBlockY(), b.getBlockY()), maxZ = Math.max(a.getBlockZ(), b.getBlockZ());
        // Bounds are inclusive: corners at x 0 and 9 give 10 columns, so a 10 by 10 by 10 box
        // yields 1000 entries.
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            Block block = w.getBlockAt(x, y, z);
            // Cloned so later changes to the world block do not alter the saved state.
            snapshot.entries.add(new Entry(x, y, z, block.getBlockData().clone()));
        }
        return snapshot;
    }

    void restore(PvPDulePlugin plugin, Arena arena, Runnable done) {
        Location anchor = arena.pos1();
        World world = anchor == null ? null : anchor.getWorld();
        if (world == null || entries.isEmpty()) { done.run(); return; }
        clearEntities(arena, arena.clearEntitiesOnReset(), arena.clearDropsOnReset());
        // Blanks every recorded block to air, without physics, before the batched restore.
        if (arena.clearBlocksOnReset()) for (Entry e : entries) world.getBlockAt(e.x, e.y, e.z).setType(Material.AIR, false);
        // Defaults to 4000 and is at least 1; 10000 entries then take three runs of 4000, 4000 and
        // 2000.
        int perTick = Math.max(1, plugin.getConfig().getInt("settings.arena-restore-blocks-per-tick", 4000));
        // Restore the saved blocks in batches spread over several ticks
        new BukkitRunnable() {
            private int index = 0;
            @Override public void run() {
                int end = Math.min(entries.size(), index + perTick);
                while (index < end) {
                    Entry e = entries.get(index++);
                    world.getBlockAt(e.x, e.y, e.z).setBlockData(e.data, false);
                }
                // A second sweep removes entities that appeared while blocks were placed, then
                // done hands control back.
                if (index >= entries.size()) { cancel(); clearEntities(arena, arena.clearEntitiesOnReset(), arena.clearDropsOnReset()); done.run(); }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    private void clearEntities(Arena arena, boolean clearEntities, boolean clearDrops) {
        Location anchor = arena.pos1();
        if (anchor == null || anchor.getWorld() == null) return;
        for (Entity entity : anchor.getWorld().getEntities()) {
            // Players are never removed; dropped items follow the drops flag, all other entities
            // the entities flag.
            if (entity instanceof Player || !arena.contains(entity.getLocation())) continue;
            boolean drop = entity instanceof Item;
            if ((drop && clearDrops) || (!drop && clearEntities)) entity.remove();
        }
    }
}
