package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Warns in the log, as alt detection does, when a player joins with a client brand that contains
 * one of client-fingerprint.flagged-brands (case-insensitive).
 */
public final class ClientFingerprintListener implements Listener {

    private final EventsEnhanced plugin;

    public ClientFingerprintListener(EventsEnhanced plugin) { this.plugin = plugin; }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("client-fingerprint.enabled", true)) return;
        Player player = event.getPlayer();
        // The client sends its brand just after joining, so it is read two seconds later.
        SchedulerBridge.runAtEntityDelayed(plugin, player, () -> check(player), 40L);
    }

    private void check(Player player) {
        String brand = player.isOnline() ? player.getClientBrandName() : null;
        if (brand == null) return;
        String lower = brand.toLowerCase(Locale.ROOT);
        for (String flagged : plugin.getConfig().getStringList("client-fingerprint.flagged-brands")) {
            if (!flagged.isBlank() && lower.contains(flagged.toLowerCase(Locale.ROOT))) {
                plugin.getLogger().warning("[ClientFingerprint] " + player.getName() + " joined with flagged client brand '" + brand + "'");
                return;
            }
        }
    }
}
