/*
 * Cancels End Portal travel while the portal manager reports blocking on and the portal closed,
 * then optionally tells the player when it opens and plays a configured sound. Nether portals and
 * other teleport causes pass untouched, and quitting players are handed to the manager for
 * cleanup.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PortalManager;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Sound;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Listens for portal-related events.
 */
public final class PortalListener implements Listener {

    private final EventsEnhanced plugin;

    public PortalListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerPortal(PlayerPortalEvent event) {
        if (event.getCause() != PlayerTeleportEvent.TeleportCause.END_PORTAL) {
            return;
        }
        PortalManager manager = plugin.getPortalManager();
        // Both conditions must favour closing: with blocking off, or with the portal open, the
        // event goes through unchanged.
        if (!manager.isBlockingEnabled() || manager.isPortalEnabled()) {
            return;
        }

        event.setCancelled(true);
        if (manager.notificationsEnabled()) {
            String message = plugin.prefix() + "&cThe End Portal is currently closed.";
            // The opening time and countdown are appended only when an open time is scheduled;
            // otherwise the message just says the portal is closed.
            if (manager.getScheduledOpenTime() != null) {
                message += " &7It opens at &e" + manager.getFormattedOpenTime() + " &7(" + manager.getTimeUntilOpen() + ").";
            }
            Msg.send(event.getPlayer(), message);
        }
        if (manager.soundEnabled()) {
            try {
                Sound sound = Sound.valueOf(manager.getSoundType());
                event.getPlayer().playSound(event.getPlayer().getLocation(), sound, manager.getSoundVolume(), manager.getSoundPitch());
            } catch (IllegalArgumentException e) {
                // A bad sound name only logs a warning; the teleport stays cancelled and the
                // message has already been sent.
                plugin.getLogger().warning("Invalid portal notification sound: " + manager.getSoundType());
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPortalManager().removePlayer(event.getPlayer());
    }
}
