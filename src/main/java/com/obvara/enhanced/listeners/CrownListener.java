package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Crown Event hooks: the crown passes to the holder's killer (or the event ends), and a holder who
 * leaves hands it to another player. Join is forwarded to CrownManager by GeneralListener.
 */
public class CrownListener implements Listener {

    private final EventsEnhanced plugin;

    public CrownListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        if (!plugin.getCrownManager().isCrownHolder(victim)) return;
        plugin.getCrownManager().onCrownHolderDeath(victim, victim.getKiller());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getCrownManager().onPlayerQuit(event.getPlayer());
    }
}
