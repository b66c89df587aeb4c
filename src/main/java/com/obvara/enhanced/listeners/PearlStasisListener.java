package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;

/**
 * Prevents ender pearl "stasis", where a thrown pearl is kept in flight for a long time
 * and used later.
 *
 * <p>When enabled, an ender pearl thrown by a player that hits something after being in
 * flight for at least {@code max-flight-seconds} is cancelled and removed, and the thrower
 * is notified. With {@code combat-only} set, only pearls thrown while the thrower was
 * combat-tagged are checked. A periodic sweep drops old launch records.</p>
 */
public final class PearlStasisListener implements Listener {

    private final EventsEnhanced plugin;

    /** Pearl UUID -> launch time and combat state at launch. */
    private final Map<UUID, LaunchInfo> launches = new HashMap<>();

    public PearlStasisListener(EventsEnhanced plugin) {
        this.plugin = plugin;
        // Periodically drop launch records of pearls that never reported a hit.
        SchedulerBridge.runGlobalTimer(plugin, this::purgeStaleEntries, 6_000L, 6_000L);
    }

    private boolean isEnabled() {
        return plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.enabled", false);
    }

    private long maxFlightMillis() {
        return plugin.getConfig().getLong("combat.pearl-stasis-prevention.max-flight-seconds", 120) * 1000L;
    }

    private boolean combatOnly() {
        return plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.combat-only", true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLaunch(ProjectileLaunchEvent event) {
        if (!isEnabled()) return;
        if (!(event.getEntity() instanceof EnderPearl pearl)) return;
        if (!(pearl.getShooter() instanceof Player thrower)) return;
        // Combat state is captured at launch, so the combat-only check in onHit uses the tag held
        // when thrown, not when landing.
        boolean wasTagged = plugin.getCombatManager().isTagged(thrower);
        // Keyed by pearl UUID; a relaunch of the same entity would overwrite its record.
        launches.put(pearl.getUniqueId(), new LaunchInfo(System.currentTimeMillis(), wasTagged));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHit(ProjectileHitEvent event) {
        if (!(event.getEntity() instanceof EnderPearl pearl)) return;
        // Removed before the enabled check so records never outlive their hit, even if the feature
        // was switched off mid-flight.
        LaunchInfo info = launches.remove(pearl.getUniqueId());
        if (info == null || !isEnabled()) return;
        if (combatOnly() && !info.taggedAtLaunch) return;

        // Flights shorter than the limit pass; with the default 120 seconds, a pearl landing after
        // 119,999 ms is kept.
        if (System.currentTimeMillis() - info.launchedAtMillis < maxFlightMillis()) {
            return;
        }

        if (pearl.getShooter() instanceof Player thrower) {
            // Cancelling alone would leave the pearl entity in the world, so it is also removed.
            event.setCancelled(true);
            pearl.remove();
            Msg.send(thrower, plugin.prefix() + "&cThat ender pearl was in flight too long and fizzled out (stasis prevention).");
        }
    }

    private void purgeStaleEntries() {
        // Records older than four times the flight limit, but never less than ten minutes, are
        // dropped; with 120 seconds the cutoff is 480,000 ms ago, raised to 600,000 ms.
        long cutoff = System.currentTimeMillis() - Math.max(maxFlightMillis() * 4, 10 * 60_000L);
        launches.values().removeIf(info -> info.launchedAtMillis < cutoff);
    }

    private record LaunchInfo(long launchedAtMillis, boolean taggedAtLaunch) {
    }
}
