/*
 * On join, applies the player's rank at once and then, through a delayed task tied to the player
 * entity, refreshes that player's tab entry.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class TabListener implements Listener {

    private final EventsEnhanced plugin;

    public TabListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // The rank is applied before the tab update is scheduled, so the delayed update runs after
        // it.
        plugin.getRankManager().apply(event.getPlayer());
        // Update the player's tab entry 20 ticks after joining.
        SchedulerBridge.runAtEntityDelayed(plugin, event.getPlayer(),
                () -> plugin.getTabManager().updatePlayer(event.getPlayer()), 20L);
    }
}
