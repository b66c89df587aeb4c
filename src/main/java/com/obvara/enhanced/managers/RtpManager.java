package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SafeLocation;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Random teleport into rtp.world between rtp.min-radius and rtp.radius of (0, 0). The search
 * starts after the rtp.teleport-delay-seconds warm-up; the cooldown starts once the player lands.
 * Cooldowns live in memory only.
 */
public class RtpManager {

    private final EventsEnhanced plugin;
    private final Map<UUID, Long> lastRtp = new HashMap<>();
    private final Map<UUID, SchedulerBridge.Task> pendingTeleports = new HashMap<>();
    private final Map<UUID, Location> preTeleportLoc = new HashMap<>();

    public RtpManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /** Seconds until the player may use RTP again; 0 when ready. */
    public long getCooldownRemaining(Player player) {
        Long last = lastRtp.get(player.getUniqueId());
        if (last == null) return 0;
        long cooldown = Math.max(0, plugin.getConfig().getLong("rtp.cooldown-seconds", 300));
        return Math.max(0, cooldown - (System.currentTimeMillis() - last) / 1000L);
    }

    /** Starts the warm-up for a random teleport. Returns null when it started, or an error message. */
    public String teleportRandom(Player player) {
        if (!plugin.getConfig().getBoolean("rtp.enabled", true)) return "&cRTP is disabled.";
        // The crown holder gets a single RTP per reign.
        String crown = plugin.getCrownManager().checkHolderRtpAllowed(player);
        if (crown != null) return crown;
        String combat = combatBlock(player);
        if (combat != null) return combat;
        long left = getCooldownRemaining(player);
        if (left > 0) return "&cYou can use RTP again in &e" + Msg.formatTimeHuman(left) + "&c.";

        long delaySecs = Math.max(0, plugin.getConfig().getLong("rtp.teleport-delay-seconds", 3));
        preTeleportLoc.put(player.getUniqueId(), player.getLocation().clone());
        SchedulerBridge.Task task = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            pendingTeleports.remove(player.getUniqueId());
            preTeleportLoc.remove(player.getUniqueId());
            if (!player.isOnline()) return;
            String err = combatBlock(player);
            if (err != null) { Msg.send(player, plugin.prefix() + err); return; }
            search(player);
        }, delaySecs * 20L);
        SchedulerBridge.Task old = pendingTeleports.put(player.getUniqueId(), task);
        if (old != null) old.cancel();
        Msg.send(player, plugin.prefix() + "&aTeleporting in &e" + delaySecs + " &aseconds. Don't move!");
        return null;
    }

    private void search(Player player) {
        // Falls back to the player's own world when rtp.world is not loaded.
        World world = Bukkit.getWorld(plugin.getConfig().getString("rtp.world", "world"));
        if (world == null) world = player.getWorld();
        Msg.send(player, plugin.prefix() + "&7Searching for a safe location...");
        SafeLocation.findRandomAsync(world,
                plugin.getConfig().getInt("rtp.radius", 2500),
                plugin.getConfig().getInt("rtp.min-radius", 250),
                plugin.getConfig().getInt("rtp.max-attempts", 30)
        ).thenAccept(loc -> {
            if (!player.isOnline()) return;
            if (loc == null) { Msg.send(player, plugin.prefix() + "&cNo safe location found. Try again."); return; }
            Location before = player.getLocation().clone();
            SchedulerBridge.teleportAsync(player, loc).thenAccept(ok -> {
                if (!ok) return;
                lastRtp.put(player.getUniqueId(), System.currentTimeMillis());
                plugin.getCrownManager().markHolderRtpUsed(player);
                plugin.getBackManager().push(player, before);
                Msg.send(player, plugin.prefix() + "&aTeleported to &e" + loc.getBlockX() + ", "
                        + loc.getBlockY() + ", " + loc.getBlockZ() + "&a.");
            });
        });
    }

    private String combatBlock(Player player) {
        if (player.hasPermission("ee.rtp.bypass.combat") || !plugin.getCombatManager().isTagged(player)) return null;
        return plugin.getConfig().getString("combat.messages.blocked-command", "&cYou cannot use that command while in combat!");
    }

    /** Cancels the pending RTP if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        if (!plugin.getConfig().getBoolean("rtp.cancel-on-move", true)) return;
        Location from = preTeleportLoc.get(player.getUniqueId());
        if (from == null || (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ())) return;
        if (cancelPending(player.getUniqueId()))
            Msg.send(player, plugin.prefix() + "&cTeleport cancelled — you moved.");
    }

    /** Drops the warm-up; the cooldown is kept so rejoining does not reset it. */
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
