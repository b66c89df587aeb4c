package com.obvara.enhanced.util;

import com.obvara.enhanced.EventsEnhanced;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The warm-up before a home, warp, TPA or RTP teleport, one per player: it reads
 * {@code <section>.teleport-delay-seconds} and {@code <section>.cancel-on-move}, checks combat when
 * it starts and again when it ends (unless the player holds the bypass node), and a newer warm-up
 * replaces the earlier one.
 */
public final class TeleportWarmup {

    private final EventsEnhanced plugin;
    private final String section;
    private final String bypassNode;
    private final Map<UUID, SchedulerBridge.Task> pending = new HashMap<>();
    private final Map<UUID, Location> startLoc = new HashMap<>();

    public TeleportWarmup(EventsEnhanced plugin, String section, String bypassNode) {
        this.plugin = plugin;
        this.section = section;
        this.bypassNode = bypassNode;
    }

    /** The combat message when the player is tagged and may not bypass it, else null. */
    public String combatBlock(Player player) {
        if (player.hasPermission(bypassNode) || !plugin.getCombatManager().isTagged(player)) return null;
        return plugin.getConfig().getString("combat.messages.blocked-command", "&cYou cannot use that command while in combat!");
    }

    /** Starts the warm-up; {@code then} runs when it ends. Returns null when it started, or an error message. */
    public String start(Player player, Runnable then) {
        String combat = combatBlock(player);
        if (combat != null) return combat;
        long delaySecs = Math.max(0, plugin.getConfig().getLong(section + ".teleport-delay-seconds", 3));
        startLoc.put(player.getUniqueId(), player.getLocation().clone());
        SchedulerBridge.Task task = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            pending.remove(player.getUniqueId());
            startLoc.remove(player.getUniqueId());
            if (!player.isOnline()) return;
            String err = combatBlock(player);
            if (err != null) { Msg.send(player, plugin.prefix() + err); return; }
            then.run();
        }, delaySecs * 20L);
        SchedulerBridge.Task old = pending.put(player.getUniqueId(), task);
        if (old != null) old.cancel();
        Msg.send(player, plugin.prefix() + "&aTeleporting in &e" + delaySecs + " &aseconds. Don't move!");
        return null;
    }

    /** Teleports, keeps the old spot for /back and sends the message once the player landed. */
    public void teleport(Player player, Location target, String message) {
        Location before = player.getLocation().clone();
        SchedulerBridge.teleportAsync(player, target).thenAccept(ok -> {
            if (!ok) return;
            plugin.getBackManager().push(player, before);
            Msg.send(player, plugin.prefix() + message);
        });
    }

    /** Cancels the warm-up if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        if (!plugin.getConfig().getBoolean(section + ".cancel-on-move", true)) return;
        Location from = startLoc.get(player.getUniqueId());
        if (from == null || (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY()
                && from.getBlockZ() == to.getBlockZ())) return;
        if (cancel(player)) Msg.send(player, plugin.prefix() + "&cTeleport cancelled — you moved.");
    }

    /** Drops the player's warm-up; true when there was one. */
    public boolean cancel(Player player) {
        startLoc.remove(player.getUniqueId());
        SchedulerBridge.Task t = pending.remove(player.getUniqueId());
        if (t != null) t.cancel();
        return t != null;
    }
}
