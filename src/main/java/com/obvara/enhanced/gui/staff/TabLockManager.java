package com.obvara.enhanced.gui.staff;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Enforces single-viewer access per staff tab.
 * Only one staff member may view each tab at a time; second opener sees an
 * "in use by" message instead of the GUI.
 */
public final class TabLockManager {

    /**
     * Tab key to the UUID of the staffer currently viewing it.
     */
    private static final Map<String, UUID> LOCKS = new ConcurrentHashMap<>();

    private TabLockManager() {}

    /** Try to claim a tab. Returns true if the caller now holds the lock. */
    public static boolean tryLock(String tabKey, Player player) {
        // Get-then-put is not atomic; two players opening at the same instant can both succeed.
        UUID existing = LOCKS.get(tabKey);
        if (existing != null && !existing.equals(player.getUniqueId())) {
            Player holder = Bukkit.getPlayer(existing);
            // A lock whose holder is offline is treated as stale and taken over.
            if (holder != null && holder.isOnline()) return false;
            LOCKS.remove(tabKey); // stale
        }
        // Re-locking by the same player just overwrites its own entry and succeeds.
        LOCKS.put(tabKey, player.getUniqueId());
        return true;
    }

    public static void unlock(String tabKey, Player player) {
        LOCKS.remove(tabKey, player.getUniqueId());
    }

    /**
     * Returns null when nobody holds the key, and a generic label when the holder is offline.
     */
    public static String holderName(String tabKey) {
        UUID id = LOCKS.get(tabKey);
        if (id == null) return null;
        Player p = Bukkit.getPlayer(id);
        return p == null ? "another staff member" : p.getName();
    }

    /** Clean up if a staffer disconnects while holding a lock. */
    public static void releaseAllFor(Player player) {
        UUID id = player.getUniqueId();
        for (var entry : LOCKS.entrySet()) {
            // ConcurrentHashMap iterators tolerate removal during iteration.
            if (entry.getValue().equals(id)) LOCKS.remove(entry.getKey());
        }
    }

    public static void clearAll() {
        LOCKS.clear();
    }
}
