/*
 * Stores a spawn and a lobby location in data.yml and teleports players to them after a
 * configurable delay. Both teleport commands go through startDelayedTeleport, which records the
 * player's starting position, a cancel-on-move config key and the scheduled task in three
 * UUID-keyed maps; the task itself, checkMove and onPlayerQuit clear those entries. load() has to
 * run first, since it sets the data file used by every read and write, and unload() cancels
 * pending tasks before writing synchronously. Methods returning String give null on success or a
 * message for the caller to show.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class SpawnManager {

    private final EventsEnhanced plugin;
    private Location spawnLocation;
    private Location lobbyLocation;
    /**
     * One pending task per player; a new request cancels and replaces the previous one.
     */
    private final Map<UUID, SchedulerBridge.Task> pendingTeleports = new HashMap<>();
    /**
     * Position at request time, compared by block against later moves in checkMove.
     */
    private final Map<UUID, Location> preTeleportLoc = new HashMap<>();
    // Config paths used to look up cancel-on-move in checkMove — keeps teleport type agnostic
    private final Map<UUID, String> pendingCancelConfigKeys = new HashMap<>();
    private File dataFile;

    public SpawnManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        loadData();
    }

    public void unload() {
        // Pending teleports are cancelled first so none runs after the data is written.
        pendingTeleports.values().forEach(SchedulerBridge.Task::cancel);
        // Written before returning, as an async task may not run once the plug-in shuts down.
        saveDataSync();
    }

    private void loadData() {
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        if (yaml.contains("spawn.world")) {
            // A missing world name falls back to "world"; if that world isn't loaded the location
            // stays null and the teleport reports it as not set.
            World world = Bukkit.getWorld(yaml.getString("spawn.world") != null
                    ? yaml.getString("spawn.world") : "world");
            if (world != null) {
                spawnLocation = new Location(world,
                        yaml.getDouble("spawn.x"), yaml.getDouble("spawn.y"), yaml.getDouble("spawn.z"),
                        (float) yaml.getDouble("spawn.yaw"), (float) yaml.getDouble("spawn.pitch"));
            }
        }
        if (yaml.contains("lobby.world")) {
            World world = Bukkit.getWorld(yaml.getString("lobby.world") != null
                    ? yaml.getString("lobby.world") : "world");
            if (world != null) {
                lobbyLocation = new Location(world,
                        yaml.getDouble("lobby.x"), yaml.getDouble("lobby.y"), yaml.getDouble("lobby.z"),
                        (float) yaml.getDouble("lobby.yaw"), (float) yaml.getDouble("lobby.pitch"));
            }
        }
    }

    /** Saves data.yml asynchronously. */
    public void saveData() {
        // Cloned on the calling thread so the async write sees fixed copies.
        Location spawn = spawnLocation  != null ? spawnLocation.clone()  : null;
        Location lobby = lobbyLocation  != null ? lobbyLocation.clone()  : null;
        SchedulerBridge.runAsync(plugin, () -> writeToDisk(spawn, lobby));
    }

    /** Saves data.yml synchronously. */
    public void saveDataSync() {
        Location spawn = spawnLocation  != null ? spawnLocation.clone()  : null;
        Location lobby = lobbyLocation  != null ? lobbyLocation.clone()  : null;
        writeToDisk(spawn, lobby);
    }

    private void writeToDisk(Location spawn, Location lobby) {
        // The existing file is loaded and only the spawn and lobby keys are overwritten, so other
        // keys are kept and an unset location leaves its old keys on disk.
        YamlConfiguration yaml = dataFile.exists()
                ? YamlConfiguration.loadConfiguration(dataFile)
                : new YamlConfiguration();

        if (spawn != null && spawn.getWorld() != null) {
            yaml.set("spawn.world", spawn.getWorld().getName());
            yaml.set("spawn.x",     spawn.getX());
            yaml.set("spawn.y",     spawn.getY());
            yaml.set("spawn.z",     spawn.getZ());
            yaml.set("spawn.yaw",   spawn.getYaw());
            yaml.set("spawn.pitch", spawn.getPitch());
        }
        if (lobby != null && lobby.getWorld() != null) {
            yaml.set("lobby.world", lobby.getWorld().getName());
            yaml.set("lobby.x",     lobby.getX());
            yaml.set("lobby.y",     lobby.getY());
            yaml.set("lobby.z",     lobby.getZ());
            yaml.set("lobby.yaw",   lobby.getYaw());
            yaml.set("lobby.pitch", lobby.getPitch());
        }
        try { yaml.save(dataFile); } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save spawn data", e);
        }
    }

    // ── Spawn ───────────────────────────────────────────────────────

    public String setSpawn(Player player) {
        spawnLocation = player.getLocation().clone();
        saveData();
        return null;
    }

    public String teleportToSpawn(Player player) {
        // The crown restriction is checked before the enabled flag and the location.
        if (plugin.getCrownManager().isHolderRestricted(player)) {
            return plugin.getCrownManager().holderBlockedMessage();
        }
        // Defaults to enabled; the lobby has no matching switch.
        if (!plugin.getConfig().getBoolean("spawn.enabled", true)) return "Spawn teleport is disabled.";
        if (spawnLocation == null) return "&cSpawn has not been set. Ask an admin to run /setspawn.";
        // A clone is passed so a later setSpawn doesn't move a teleport already scheduled.
        startDelayedTeleport(player, spawnLocation.clone(),
                "spawn.teleport-delay-seconds", "&aTeleported to spawn!");
        return null;
    }

    // ── Lobby ────────────────────────────────────────────────────────

    public String setLobby(Player player) {
        lobbyLocation = player.getLocation().clone();
        saveData();
        return null;
    }

    public String teleportToLobby(Player player) {
        if (plugin.getCrownManager().isHolderRestricted(player)) {
            return plugin.getCrownManager().holderBlockedMessage();
        }
        if (lobbyLocation == null) return "&cLobby has not been set. Ask an admin to run /setlobby.";
        startDelayedTeleport(player, lobbyLocation.clone(),
                "lobby.teleport-delay-seconds", "&aTeleported to the lobby!");
        return null;
    }

    // ── Shared delayed-teleport logic ────────────────────────────────

    private void startDelayedTeleport(Player player, Location dest,
                                       String delayConfigKey, String successMessage) {
        // Negative delays clamp to 0 and the default is 3 seconds, i.e. 60 ticks; a key like
        // spawn.teleport-delay-seconds yields spawn.cancel-on-move below.
        long delaySecs = Math.max(0, plugin.getConfig().getLong(delayConfigKey, 3));
        // Derive cancel-on-move key from the delay key so checkMove() works for all teleport types.
        String cancelConfigKey = delayConfigKey.substring(0, delayConfigKey.lastIndexOf('.'))
                + ".cancel-on-move";

        // Recorded before scheduling, so moves right after the request are already checked.
        preTeleportLoc.put(player.getUniqueId(), player.getLocation().clone());
        pendingCancelConfigKeys.put(player.getUniqueId(), cancelConfigKey);

        SchedulerBridge.Task task = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            // The three entries are cleared first, so a run that stops for being offline or
            // combat-tagged leaves no stale state.
            pendingTeleports.remove(player.getUniqueId());
            preTeleportLoc.remove(player.getUniqueId());
            pendingCancelConfigKeys.remove(player.getUniqueId());
            if (!player.isOnline()) return;
            // Combat is checked when the delay ends, not at request time; the permission skips
            // that check.
            if (plugin.getCombatManager().isTagged(player)
                    && !player.hasPermission("ee.spawn.bypass.combat")) {
                Msg.send(player, plugin.prefix() + plugin.getConfig().getString(
                        "combat.messages.blocked-command",
                        "&cYou cannot use that command while in combat!"));
                return;
            }
            SchedulerBridge.teleportAsync(player, dest).thenAccept(ok -> {
                // The success message is sent only when the teleport reports success.
                if (ok) Msg.send(player, plugin.prefix() + successMessage);
            });
        }, delaySecs * 20L);

        // Stored after scheduling; an older pending task is cancelled, while its position and key
        // entries were already overwritten above.
        SchedulerBridge.Task old = pendingTeleports.put(player.getUniqueId(), task);
        if (old != null) old.cancel();

        Msg.send(player, plugin.prefix() + "&aTeleporting in &e" + delaySecs + " &aseconds. Don't move!");
    }

    /** Cancels the pending teleport if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        String cancelConfigKey = pendingCancelConfigKeys.get(player.getUniqueId());
        if (cancelConfigKey == null) return;
        // Cancel-on-move defaults to on when the derived key is absent.
        if (!plugin.getConfig().getBoolean(cancelConfigKey, true)) return;
        Location from = preTeleportLoc.get(player.getUniqueId());
        if (from == null) return;
        // Only block coordinates are compared, so looking around or moving within a block, e.g. x
        // 10.2 to 10.9, doesn't cancel.
        if (from.getBlockX() != to.getBlockX()
                || from.getBlockY() != to.getBlockY()
                || from.getBlockZ() != to.getBlockZ()) {
            SchedulerBridge.Task t = pendingTeleports.remove(player.getUniqueId());
            // The other entries are cleared, and the message sent, only when a task was still
            // pending.
            if (t != null) {
                t.cancel();
                preTeleportLoc.remove(player.getUniqueId());
                pendingCancelConfigKeys.remove(player.getUniqueId());
                Msg.send(player, plugin.prefix() + "&cTeleport cancelled — you moved.");
            }
        }
    }

    /**
     * Both getters return the stored objects, not clones.
     */
    public Location getSpawnLocation() { return spawnLocation; }
    public Location getLobbyLocation() { return lobbyLocation; }

    public void onPlayerQuit(Player player) {
        // The task is cancelled and all three entries removed, so nothing fires for a player who
        // left.
        SchedulerBridge.Task t = pendingTeleports.remove(player.getUniqueId());
        if (t != null) t.cancel();
        preTeleportLoc.remove(player.getUniqueId());
        pendingCancelConfigKeys.remove(player.getUniqueId());
    }
}
