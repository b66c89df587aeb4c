package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps recent copies of player inventories in memory (newest first, at most
 * inventory-rollback.max-snapshots-per-player each): on death, every
 * inventory-rollback.interval-minutes while periodic snapshots run, and on demand. Rolling back
 * snapshots the current state first, so a rollback can itself be undone.
 */
public final class InventorySnapshotManager implements Listener {

    private final EventsEnhanced plugin;
    private final Map<UUID, List<Snapshot>> snapshots = new ConcurrentHashMap<>();
    /** Null while periodic snapshots are stopped. */
    private SchedulerBridge.Task periodicTask;

    public InventorySnapshotManager(EventsEnhanced plugin) { this.plugin = plugin; }

    /** Stores a copy of the player's whole inventory (armor and off-hand included) under a label. */
    public void take(Player player, String label) {
        Snapshot snap = new Snapshot(System.currentTimeMillis(), label, copy(player.getInventory().getContents()));
        int max = Math.max(1, plugin.getConfig().getInt("inventory-rollback.max-snapshots-per-player", 20));
        List<Snapshot> list = snapshots.computeIfAbsent(player.getUniqueId(), k -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (list) {
            list.add(0, snap);
            while (list.size() > max) list.remove(list.size() - 1);
        }
    }

    /** A copy of the player's snapshots, newest first. */
    public List<Snapshot> getSnapshots(UUID uuid) {
        List<Snapshot> list = snapshots.get(uuid);
        if (list == null) return new ArrayList<>();
        synchronized (list) { return new ArrayList<>(list); }
    }

    /** Replaces the player's inventory with the snapshot after saving the current one. */
    public boolean rollback(Player player, Snapshot snapshot) {
        try {
            take(player, "pre-rollback-safety");
            player.getInventory().setContents(copy(snapshot.contents()));
            player.updateInventory();
            return true;
        } catch (Exception ex) {
            plugin.getLogger().warning("[Rollback] Failed to roll back " + player.getName() + ": " + ex.getMessage());
            return false;
        }
    }

    public void startPeriodicSnapshots() {
        if (periodicTask != null) return;
        long ticks = Math.max(1L, plugin.getConfig().getLong("inventory-rollback.interval-minutes", 10L)) * 60L * 20L;
        periodicTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) SchedulerBridge.runAtEntity(plugin, p, () -> take(p, "periodic"));
        }, ticks, ticks);
    }

    public void stopPeriodicSnapshots() {
        if (periodicTask != null) { periodicTask.cancel(); periodicTask = null; }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // The inventory still holds everything here; drops are taken from it after the event.
        take(event.getEntity(), "death");
    }

    private static ItemStack[] copy(ItemStack[] items) {
        ItemStack[] out = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) out[i] = items[i] == null ? null : items[i].clone();
        return out;
    }

    public record Snapshot(long timestampMillis, String label, ItemStack[] contents) {}
}
