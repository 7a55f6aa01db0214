package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: repeating tasks run on the main thread as the tick clock runs.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private static final class Task {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long nextRun;

        Task(int id, Plugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(nextId, plugin, task, currentTick + Math.max(1, delay), Math.max(1, period)));
        return nextId++;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public int countTasks(Plugin plugin) {
        return (int) tasks.stream().filter(task -> task.plugin == plugin).count();
    }

    /** Runs the clock on by the given number of ticks, running each task that falls due. */
    public void tick(int ticks) {
        // Time moves on only when a caller invokes this method, unlike Bukkit, where the server
        // advances the scheduler itself on every tick of its main loop.
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextRun <= currentTick && tasks.contains(task)) {
                    task.nextRun += task.period;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        Bukkit.getLogger().log(Level.WARNING, "Task #" + task.id + " for " + task.plugin.getName() + " generated an exception", e);
                    }
                }
            }
        }
    }
}
