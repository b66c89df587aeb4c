package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds one previous location per player in memory only, so it is lost on quit and on restart.
 */
public class BackManager {

    private final EventsEnhanced plugin;
    private final Map<UUID, Location> lastLocation = new HashMap<>();

    public BackManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // ========================
    // Save
    // ========================
    public void push(Player player, Location from) {
        if (!plugin.getConfig().getBoolean("back.enabled", false)) return;
        // The location is cloned so later changes to the caller's Location do not move the stored
        // destination.
        lastLocation.put(player.getUniqueId(), from.clone());
    }

    // ========================
    // Back
    // Returns null on success,
    // or an error message string to send to the player.
    // ========================
    public String teleportBack(Player player) {
        // The crown-holder check runs before the enabled check, so a restricted holder sees the
        // holder message even when back is disabled.
        if (plugin.getCrownManager().isHolderRestricted(player)) return plugin.getCrownManager().holderBlockedMessage();

        if (!plugin.getConfig().getBoolean("back.enabled", false))
            return "&cBack is disabled.";

        Location dest = lastLocation.get(player.getUniqueId());

        if (dest == null)
            return "&cNowhere to go back to.";

        // Block while combat tagged unless the player has the bypass permission
        if (!player.hasPermission("ee.back.bypass.combat")
                && plugin.getCombatManager().isTagged(player)) {
            return plugin.getConfig().getString("combat.messages.blocked-command",
                    "&cYou cannot use that command while in combat!");
        }

        // The current spot is captured before teleporting so that, once the teleport completes,
        // /back can return here.
        Location before = player.getLocation().clone();

        // The teleport finishes later, so success is reported to the caller before it actually
        // happens; the swap and the message only occur once it completes, and only if it succeeded.
        SchedulerBridge.teleportAsync(player, dest).thenAccept(ok -> {
            if (!ok) return;
            Msg.send(player, plugin.prefix() + "&aTeleported to your previous location!");

            // Swap so you can /back again to your current spot
            lastLocation.put(player.getUniqueId(), before);
        });

        return null; // success
    }

    // ========================
    // Death
    // ========================
    public void onPlayerDeath(Player player, Location deathLocation) {
        push(player, deathLocation);
    }

    // ========================
    // Quit
    // ========================
    public void onPlayerQuit(Player player) {
        lastLocation.remove(player.getUniqueId());
    }
}
