package com.obvara.enhanced.util;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * One entry point for scheduling, so callers never touch the scheduler directly. Global and
 * entity tasks run on the server thread; delays and periods are in ticks.
 */
public final class SchedulerBridge {

    private SchedulerBridge() {}

    /** A scheduled task that can be cancelled. */
    public static final class Task {
        private final BukkitTask handle;

        private Task(BukkitTask handle) { this.handle = handle; }

        public void cancel() { handle.cancel(); }
    }

    public static Task runGlobal(Plugin plugin, Runnable task) {
        return new Task(Bukkit.getScheduler().runTask(plugin, task));
    }

    public static Task runGlobalDelayed(Plugin plugin, Runnable task, long delayTicks) {
        return new Task(Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks));
    }

    public static Task runGlobalTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return new Task(Bukkit.getScheduler().runTaskTimer(plugin, task, delayTicks, periodTicks));
    }

    public static Task runAsync(Plugin plugin, Runnable task) {
        return new Task(Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }

    public static Task runAsyncTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return new Task(Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks));
    }

    /** Runs the task next tick for the entity; skipped if the entity is gone by then. */
    public static Task runAtEntity(Plugin plugin, Entity entity, Runnable task) {
        return runGlobal(plugin, () -> { if (present(entity)) task.run(); });
    }

    public static Task runAtEntityDelayed(Plugin plugin, Entity entity, Runnable task, long delayTicks) {
        return runGlobalDelayed(plugin, () -> { if (present(entity)) task.run(); }, delayTicks);
    }

    // A dead player is still present; other entities count only while they exist in a world.
    private static boolean present(Entity entity) {
        return entity instanceof Player p ? p.isOnline() : entity.isValid();
    }

    /** Completes with true once the player stands at the destination. */
    public static CompletableFuture<Boolean> teleportAsync(Player player, Location destination) {
        return player.teleportAsync(destination);
    }
}
