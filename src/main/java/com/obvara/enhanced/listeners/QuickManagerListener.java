package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Forwards tool clicks and quits to the Quick Manager sessions.
 */
public final class QuickManagerListener implements Listener {

    private final EventsEnhanced plugin;

    public QuickManagerListener(EventsEnhanced plugin) { this.plugin = plugin; }

    // Not ignoreCancelled: clicks into the air arrive already cancelled.
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        plugin.getQuickManager().handleInteract(event);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getQuickManager().onQuit(event.getPlayer());
    }
}
