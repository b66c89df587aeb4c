package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;
import com.obvara.enhanced.util.TeleportWarmup;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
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
    private final TeleportWarmup warmup;
    private File dataFile;

    public WarpManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.warmup = new TeleportWarmup(plugin, "warp", "ee.warp.bypass.combat");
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
        Location target = dest.clone();
        return warmup.start(player, () -> warmup.teleport(player, target, "&aWarped to &e" + name + "&a."));
    }

    /** Cancels the pending warp if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        warmup.checkMove(player, to);
    }

    public void onPlayerQuit(Player player) {
        warmup.cancel(player);
    }
}
