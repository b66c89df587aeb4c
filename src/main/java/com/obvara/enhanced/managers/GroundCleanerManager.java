package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

/**
 * Ground cleaner, removes item entities, optionally hostile mobs, and other
 * configured entity classes on a timer or when TPS drops below a threshold.
 */
public final class GroundCleanerManager {
    private final EventsEnhanced plugin;
    /**
     * Keeps one sweep per cycle; a new cycle is skipped while a countdown or sweep is still
     * pending.
     */
    private final AtomicBoolean  cleaning = new AtomicBoolean(false);
    private SchedulerBridge.Task task;

    /** Constructs the manager. Call {@link #start()} to begin. */
    public GroundCleanerManager(EventsEnhanced plugin) { this.plugin = plugin; }

    /** Starts the periodic checker. Replaces any prior task. No-op when disabled. */
    public void start() {
        stop();
        if (!plugin.getConfig().getBoolean("ground-cleaner.enabled", false)) return;
        // Clamped to at least one second so a zero or negative config value cannot produce a
        // zero-tick period.
        long intervalSec = Math.max(1, plugin.getConfig().getLong("ground-cleaner.interval-seconds", 300));

        task = SchedulerBridge.runGlobalTimer(plugin, () -> {
            // The flag is cleared only inside doClean() or stop(), so every path that sets it must
            // reach doClean().
            if (!cleaning.compareAndSet(false, true)) return;
            double tps = Bukkit.getTPS()[0];
            double emergency = plugin.getConfig().getDouble("ground-cleaner.tps-triggers.emergency-sweep-below", 17.0);
            // Under emergency TPS the sweep runs at once, with no warning broadcast.
            if (tps < emergency) { doClean(); return; }

            double tighten = plugin.getConfig().getDouble("ground-cleaner.tps-triggers.tighten-caps-below", 18.0);
            // Capping runs in addition to the normal warned sweep below.
            if (tps < tighten) capLoadedChunks();

            long before = Math.max(0, plugin.getConfig().getLong("ground-cleaner.alert-before-seconds", 10));
            if (before == 0) { doClean(); return; }

            Msg.broadcast(plugin.prefix() + "&eGround will be cleared in " + before + " seconds.");
            // Seconds are converted to ticks: 10 seconds becomes 200 ticks.
            SchedulerBridge.runGlobalDelayed(plugin, this::doClean, before * 20L);
        }, 20L, intervalSec * 20L);
    }

    /**
     * Measure under TPS pressure, culls excess non-player entities from each
     * loaded chunk whose population exceeds
     * {@code ground-cleaner.max-entities-per-chunk}.
     * <p>
     * Removals are scheduled via {@link SchedulerBridge#runAtEntity}.
     */
    private void capLoadedChunks() {
        // Entities past the max-th non-player entity in a chunk are removed, in the order the
        // chunk returns them.
        int max = Math.max(1, plugin.getConfig().getInt("ground-cleaner.max-entities-per-chunk", 30));
        for (World w : Bukkit.getWorlds()) {
            for (Chunk c : w.getLoadedChunks()) {
                int count = 0;
                for (Entity entity : c.getEntities()) {
                    if (entity instanceof Player) continue;
                    count++;
                    if (count > max) {
                        // Removal runs on the entity's own scheduler rather than inside this loop.
                        SchedulerBridge.runAtEntity(plugin, entity, entity::remove);
                    }
                }
            }
        }
    }

    /**
     * Performs one ground-cleaning pass over every loaded world, removing
     * eligible entities per the {@code ground-cleaner.*} flags. Clears the
     * {@link #cleaning} flag when done.
     */
    public void doClean() {
        int removed = 0;
        try {
            boolean items = plugin.getConfig().getBoolean("ground-cleaner.clear-items", true);
            boolean hostile = plugin.getConfig().getBoolean("ground-cleaner.clear-mobs", false);
            boolean other = plugin.getConfig().getBoolean("ground-cleaner.clear-other", false);
            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    if (entity instanceof Player) continue;
                    boolean eligible = (items && entity instanceof Item)
                            || (hostile && entity instanceof Monster)
                            || (other && !(entity instanceof Item) && !(entity instanceof Monster));
                    if (!eligible) continue;
                    SchedulerBridge.runAtEntity(plugin, entity, entity::remove);
                    // Counts scheduled removals; an entity that leaves before its task runs is
                    // still counted.
                    removed++;
                }
            }
            Msg.broadcast(plugin.prefix() + "&aCleaned " + removed + " entities from the ground.");
        } finally {
            // In finally so an exception cannot leave the timer blocked forever.
            cleaning.set(false);
        }
    }

    /** Cancels the periodic task and clears the in-flight guard. */
    public void stop() {
        if (task != null) { task.cancel(); task = null; }
        // Clearing the flag lets the next timer run even if a delayed sweep was still pending.
        cleaning.set(false);
    }
}
