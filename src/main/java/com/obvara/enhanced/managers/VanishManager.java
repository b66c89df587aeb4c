package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tracks vanished players and hides them from everyone without staff access (as the rank manager
 * decides). The state is kept in memory only, so a vanished player who rejoins stays hidden until
 * unvanished.
 */
public final class VanishManager {

    private final EventsEnhanced plugin;
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();

    public VanishManager(EventsEnhanced plugin) { this.plugin = plugin; }

    public boolean isVanished(Player p) { return vanished.contains(p.getUniqueId()); }

    public void vanish(Player p) {
        vanished.add(p.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(p) && !plugin.getRankManager().hasStaffAccess(other)) other.hidePlayer(plugin, p);
        }
    }

    public void unvanish(Player p) {
        vanished.remove(p.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.equals(p)) other.showPlayer(plugin, p);
        }
    }

    /**
     * Applies the current vanish state around a joining player: vanished players are hidden from
     * them unless they have staff access, and they are hidden from non-staff if vanished themselves.
     */
    public void applyTo(Player p) {
        boolean staff = plugin.getRankManager().hasStaffAccess(p);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(p)) continue;
            if (isVanished(other) && !staff) p.hidePlayer(plugin, other);
            if (isVanished(p) && !plugin.getRankManager().hasStaffAccess(other)) other.hidePlayer(plugin, p);
        }
    }
}
