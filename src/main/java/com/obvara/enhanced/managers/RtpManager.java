package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SafeLocation;
import com.obvara.enhanced.util.TeleportWarmup;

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
    private final TeleportWarmup warmup;

    public RtpManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.warmup = new TeleportWarmup(plugin, "rtp", "ee.rtp.bypass.combat");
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
        String combat = warmup.combatBlock(player);
        if (combat != null) return combat;
        long left = getCooldownRemaining(player);
        if (left > 0) return "&cYou can use RTP again in &e" + Msg.formatTimeHuman(left) + "&c.";
        return warmup.start(player, () -> search(player));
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
            lastRtp.put(player.getUniqueId(), System.currentTimeMillis());
            plugin.getCrownManager().markHolderRtpUsed(player);
            warmup.teleport(player, loc, "&aTeleported to &e" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + "&a.");
        });
    }

    /** Cancels the pending RTP if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        warmup.checkMove(player, to);
    }

    /** Drops the warm-up; the cooldown is kept so rejoining does not reset it. */
    public void onPlayerQuit(Player player) {
        warmup.cancel(player);
    }
}
