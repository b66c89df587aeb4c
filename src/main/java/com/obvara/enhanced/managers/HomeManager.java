package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;
import com.obvara.enhanced.util.TeleportWarmup;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Named homes per player, kept in homes.yml as uuid.name.{world,x,y,z,yaw,pitch}. Teleports wait
 * for the homes.teleport-delay-seconds warm-up, which moving cancels when homes.cancel-on-move is on.
 */
public class HomeManager {

    private final EventsEnhanced plugin;
    // Insertion order is kept so the home GUI lists homes in the order they were set.
    private final Map<UUID, Map<String, Location>> homes = new HashMap<>();
    private final TeleportWarmup warmup;
    private File dataFile;

    public HomeManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.warmup = new TeleportWarmup(plugin, "homes", "ee.home.bypass.combat");
    }

    public void load() {
        dataFile = new File(plugin.getDataFolder(), "homes.yml");
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        homes.clear();
        for (String key : yaml.getKeys(false)) {
            ConfigurationSection sec = yaml.getConfigurationSection(key);
            if (sec == null) continue;
            UUID id;
            try { id = UUID.fromString(key); }
            catch (IllegalArgumentException e) { plugin.getLogger().warning("Skipping corrupt home entry: " + key); continue; }
            Map<String, Location> map = new LinkedHashMap<>();
            for (String name : sec.getKeys(false)) {
                // A home whose world is not loaded is skipped, as spawn does.
                World world = Bukkit.getWorld(sec.getString(name + ".world", ""));
                if (world == null) continue;
                map.put(name, new Location(world, sec.getDouble(name + ".x"), sec.getDouble(name + ".y"),
                        sec.getDouble(name + ".z"), (float) sec.getDouble(name + ".yaw"), (float) sec.getDouble(name + ".pitch")));
            }
            if (!map.isEmpty()) homes.put(id, map);
        }
    }

    /** Saves homes.yml asynchronously from a snapshot taken on the calling thread. */
    public void saveData() {
        Map<UUID, Map<String, Location>> snapshot = snapshot();
        SchedulerBridge.runAsync(plugin, () -> writeToDisk(snapshot));
    }

    public void saveDataSync() {
        writeToDisk(snapshot());
    }

    private Map<UUID, Map<String, Location>> snapshot() {
        Map<UUID, Map<String, Location>> copy = new HashMap<>();
        homes.forEach((id, map) -> {
            Map<String, Location> m = new LinkedHashMap<>();
            map.forEach((name, loc) -> m.put(name, loc.clone()));
            copy.put(id, m);
        });
        return copy;
    }

    private void writeToDisk(Map<UUID, Map<String, Location>> snapshot) {
        // load() sets the file; a save before it has nothing to write to.
        if (dataFile == null) return;
        YamlConfiguration yaml = new YamlConfiguration();
        snapshot.forEach((id, map) -> map.forEach((name, loc) -> {
            if (loc.getWorld() == null) return;
            String p = id + "." + name + ".";
            yaml.set(p + "world", loc.getWorld().getName());
            yaml.set(p + "x", loc.getX());
            yaml.set(p + "y", loc.getY());
            yaml.set(p + "z", loc.getZ());
            yaml.set(p + "yaw", loc.getYaw());
            yaml.set(p + "pitch", loc.getPitch());
        }));
        try { yaml.save(dataFile); } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save homes", e);
        }
    }

    // ── Homes ────────────────────────────────────────────────────────

    public int getMaxHomes() {
        return plugin.getConfig().getInt("homes.max-homes", 3);
    }

    /** The player's homes by lowercase name, in the order they were set; read-only. */
    public Map<String, Location> getHomes(Player player) {
        Map<String, Location> map = homes.get(player.getUniqueId());
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
    }

    /** Sets or moves a home. Returns null on success, or an error message. */
    public String setHome(Player player, String name) {
        if (!plugin.getConfig().getBoolean("homes.enabled", true)) return "&cHomes are disabled.";
        Map<String, Location> map = homes.computeIfAbsent(player.getUniqueId(), k -> new LinkedHashMap<>());
        // Moving an existing home does not count against the limit.
        if (!map.containsKey(name) && map.size() >= getMaxHomes())
            return "&cYou have reached your home limit (&e" + getMaxHomes() + "&c). Delete one with &e/delhome&c.";
        map.put(name, player.getLocation().clone());
        saveData();
        return null;
    }

    public String deleteHome(Player player, String name) {
        Map<String, Location> map = homes.get(player.getUniqueId());
        if (map == null || map.remove(name) == null) return "&cYou have no home named &e" + name + "&c.";
        if (map.isEmpty()) homes.remove(player.getUniqueId());
        saveData();
        return null;
    }

    /** Starts the warm-up to a home. Returns null when it started, or an error message. */
    public String teleportHome(Player player, String name) {
        if (!plugin.getConfig().getBoolean("homes.enabled", true)) return "&cHomes are disabled.";
        if (plugin.getCrownManager().isHolderRestricted(player)) return plugin.getCrownManager().holderBlockedMessage();
        Location dest = getHomes(player).get(name);
        if (dest == null) return "&cYou have no home named &e" + name + "&c.";
        Location target = dest.clone();
        return warmup.start(player, () -> warmup.teleport(player, target, "&aTeleported to home &e" + name + "&a."));
    }

    /** Cancels the pending home teleport if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        warmup.checkMove(player, to);
    }

    public void onPlayerQuit(Player player) {
        warmup.cancel(player);
    }
}
