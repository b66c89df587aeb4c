/*
 * Records each joining player's name, IP and last-seen time in a YAML file in the plugin data
 * folder, and logs a warning naming other stored players on the same IP. The history is loaded
 * into one YamlConfiguration at construction. On every login it is pruned by a configurable
 * retention window, updated and saved back to disk.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public final class AltAccountManager implements Listener {
    private final EventsEnhanced plugin;
    private final File file;
    private final YamlConfiguration data;

    public AltAccountManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "player-ip-history.yml");
        this.data = file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!plugin.getConfig().getBoolean("alt-detection.enabled", true)) return;
        InetAddress address = event.getAddress();
        if (address == null) return;
        String ip = address.getHostAddress();
        long now = System.currentTimeMillis();
        // Converts days to milliseconds; the default 90 gives 90 × 86,400,000 = 7,776,000,000 ms.
        long retentionMs = plugin.getConfig().getLong("alt-detection.retention-days", 90L) * 24L * 60L * 60L * 1000L;
        long cutoff = now - retentionMs;
        // Pre-login events run off the main thread and can overlap, so pruning, updating, scanning
        // and saving all share the lock on data.
        synchronized (data) {
            // Iterates a copy of the key set because entries are removed inside the loop; an entry
            // with no last-seen is read as now and is kept.
            for (String key : new HashSet<>(data.getKeys(false))) {
                if (data.getLong(key + ".last-seen", now) < cutoff) data.set(key, null);
            }
            String path = event.getUniqueId().toString();
            data.set(path + ".name", event.getName());
            data.set(path + ".ip", ip);
            data.set(path + ".last-seen", now);
            List<String> shared = new ArrayList<>();
            for (String key : data.getKeys(false)) {
                // Uses the UUID key as the display name when a stored entry has no name.
                if (!key.equals(path) && ip.equals(data.getString(key + ".ip"))) shared.add(data.getString(key + ".name", key));
            }
            if (!shared.isEmpty()) plugin.getLogger().warning("[AltDetection] " + event.getName() + " shares an IP with " + String.join(", ", shared));
            try { data.save(file); } catch (Exception ex) { plugin.getLogger().warning("[AltDetection] Could not save IP history: " + ex.getMessage()); }
        }
    }
}
