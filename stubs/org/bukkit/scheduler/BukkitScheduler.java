// Stand-in for the Minecraft server API (org.bukkit): only what PvPDuel calls, for its tests and console start.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs tasks as the clock advances, 20 ticks a second; a task is due one tick after it is
 * scheduled at the earliest, and tasks due in the same tick run in the order they were scheduled.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0L, -1L); }
    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1L); }

    /**
     * The plugin is ignored; Bukkit rejects a null or disabled plugin.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * Advances the clock by one tick and runs what is due.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick = currentTick + task.period;
            else task.cancel();
            task.runnable.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
