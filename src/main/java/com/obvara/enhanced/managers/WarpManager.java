package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Server-wide named warps, kept in warps.yml as name.{world,x,y,z,yaw,pitch}. Teleports wait for
 * the warp.teleport-delay-seconds warm-up, which moving cancels when warp.cancel-on-move is on.
 */
public class WarpManager {

    private final EventsEnhanced plugin;
    // Sorted by name, so /warps lists them alphabetically.
    private final Map<String, Location> warps = new TreeMap<>();
    private final Map<UUID, SchedulerBridge.Task> pendingTeleports = new HashMap<>();
    private final Map<UUID, Location> preTeleportLoc = new HashMap<>();
    private File dataFile;

    public WarpManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
        dataFile = new File(plugin.getDataFolder(), "warps.yml");
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        warps.clear();
        for (String name : yaml.getKeys(false)) {
            // A warp whose world is not loaded is skipped, as spawn does.
            World world = Bukkit.getWorld(yaml.getString(name + ".world", ""));
            if (world == null) continue;
            warps.put(name, new Location(world, yaml.getDouble(name + ".x"), yaml.getDouble(name + ".y"),
                    yaml.getDouble(name + ".z"), (float) yaml.getDouble(name + ".yaw"), (float) yaml.getDouble(name + ".pitch")));
        }
    }

    /** Saves warps.yml asynchronously from a snapshot taken on the calling thread. */
    public void saveData() {
        Map<String, Location> snapshot = snapshot();
        SchedulerBridge.runAsync(plugin, () -> writeToDisk(snapshot));
    }

    public void saveDataSync() {
        writeToDisk(snapshot());
    }

    private Map<String, Location> snapshot() {
        Map<String, Location> copy = new TreeMap<>();
        warps.forEach((name, loc) -> copy.put(name, loc.clone()));
        return copy;
    }

    private void writeToDisk(Map<String, Location> snapshot) {
        if (dataFile == null) return;
        YamlConfiguration yaml = new YamlConfiguration();
        snapshot.forEach((name, loc) -> {
            if (loc.getWorld() == null) return;
            yaml.set(name + ".world", loc.getWorld().getName());
            yaml.set(name + ".x", loc.getX());
            yaml.set(name + ".y", loc.getY());
            yaml.set(name + ".z", loc.getZ());
            yaml.set(name + ".yaw", loc.getYaw());
            yaml.set(name + ".pitch", loc.getPitch());
        });
        try { yaml.save(dataFile); } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save warps", e);
        }
    }

    // ── Warps ────────────────────────────────────────────────────────

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("warp.enabled", false);
    }

    /** All warps by lowercase name, sorted; read-only. */
    public Map<String, Location> getWarps() {
        return Collections.unmodifiableMap(warps);
    }

    /** Sets or moves a warp. Returns null on success, or an error message. */
    public String setWarp(Player player, String name) {
        int max = plugin.getConfig().getInt("warp.max-warps", 10);
        // Moving an existing warp does not count against the limit.
        if (!warps.containsKey(name) && warps.size() >= max)
            return "&cThe server has reached its warp limit (&e" + max + "&c).";
        warps.put(name, player.getLocation().clone());
        saveData();
        return null;
    }

    public String deleteWarp(String name) {
        if (warps.remove(name) == null) return "&cNo warp named &e" + name + "&c.";
        saveData();
        return null;
    }

    /** Starts the warm-up to a warp. Returns null when it started, or an error message. */
    public String teleportWarp(Player player, String name) {
        if (plugin.getCrownManager().isHolderRestricted(player)) return plugin.getCrownManager().holderBlockedMessage();
        Location dest = warps.get(name);
        if (dest == null) return "&cNo warp named &e" + name + "&c.";
        String combat = combatBlock(player);
        if (combat != null) return combat;

        long delaySecs = Math.max(0, plugin.getConfig().getLong("warp.teleport-delay-seconds", 3));
        Location target = dest.clone();
        preTeleportLoc.put(player.getUniqueId(), player.getLocation().clone());
        SchedulerBridge.Task task = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            pendingTeleports.remove(player.getUniqueId());
            preTeleportLoc.remove(player.getUniqueId());
            if (!player.isOnline()) return;
            // Combat is checked again when the warm-up ends.
            String err = combatBlock(player);
            if (err != null) { Msg.send(player, plugin.prefix() + err); return; }
            Location before = player.getLocation().clone();
            SchedulerBridge.teleportAsync(player, target).thenAccept(ok -> {
                if (!ok) return;
                plugin.getBackManager().push(player, before);
                Msg.send(player, plugin.prefix() + "&aWarped to &e" + name + "&a.");
            });
        }, delaySecs * 20L);
        // A newer request replaces the earlier warm-up.
        SchedulerBridge.Task old = pendingTeleports.put(player.getUniqueId(), task);
        if (old != null) old.cancel();
        Msg.send(player, plugin.prefix() + "&aTeleporting in &e" + delaySecs + " &aseconds. Don't move!");
        return null;
    }

    private String combatBlock(Player player) {
        if (player.hasPermission("ee.warp.bypass.combat") || !plugin.getCombatManager().isTagged(player)) return null;
        return plugin.getConfig().getString("combat.messages.blocked-command", "&cYou cannot use that command while in combat!");
    }

    /** Cancels the pending warp if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        if (!plugin.getConfig().getBoolean("warp.cancel-on-move", true)) return;
        Location from = preTeleportLoc.get(player.getUniqueId());
        if (from == null || (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ())) return;
        if (cancelPending(player.getUniqueId()))
            Msg.send(player, plugin.prefix() + "&cTeleport cancelled — you moved.");
    }

    public void onPlayerQuit(Player player) {
        cancelPending(player.getUniqueId());
    }

    private boolean cancelPending(UUID id) {
        preTeleportLoc.remove(id);
        SchedulerBridge.Task t = pendingTeleports.remove(id);
        if (t != null) t.cancel();
        return t != null;
    }
}
