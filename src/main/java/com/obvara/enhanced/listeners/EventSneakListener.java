package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * Sneaking hides a player from the locator bar, so it is blocked for everyone during a Hunt Event
 * and for the crown holder during a Crown Event.
 */
public class EventSneakListener implements Listener {

    private final EventsEnhanced plugin;

    public EventSneakListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSneak(PlayerToggleSneakEvent event) {
        // Only starting to sneak is blocked; standing up is always allowed.
        if (!event.isSneaking()) return;
        Player player = event.getPlayer();
        boolean hunt = plugin.getHuntManager().isActive();
        if (!hunt && !plugin.getCrownManager().isCrownHolder(player)) return;
        event.setCancelled(true);
        Msg.sendActionBar(player, Msg.component(hunt
                ? "&cYou can't sneak during a Hunt Event!"
                : "&cYou can't sneak while holding the crown!"));
    }
}
