/*
 * Cancels spawns of entity types listed under mob-disabler.disabled-mobs while
 * mob-disabler.enabled is true, which is off by default. Both handlers re-read and parse the list
 * on every spawn event, so config edits take effect without a restart. Names match EntityType
 * constants case-insensitively, and unknown names are dropped without notice.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.util.List;
import java.util.Objects;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;

/**
 * Mob disabler.
 *
 * mob-disabler:
 *   enabled: true
 *   disabled-mobs:
 *     - ENDERMAN
 *     - WITHER_SKELETON
 */
public final class MobDisablerManager implements Listener {

    private final EventsEnhanced plugin;

    public MobDisablerManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("mob-disabler.enabled", false);
    }

    public List<EntityType> getDisabledMobs() {
        return plugin.getConfig().getStringList("mob-disabler.disabled-mobs").stream()
                .map(s -> {
                    try {
                        // An unknown name throws here and is turned into null, which the filter
                        // below removes.
                        return EntityType.valueOf(s.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Spawns already cancelled elsewhere are skipped, and this handler only ever cancels.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!isEnabled()) return;
        if (getDisabledMobs().contains(event.getEntityType())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!isEnabled()) return;
        if (getDisabledMobs().contains(event.getEntityType())) {
            event.setCancelled(true);
        }
    }
}
