/*
 * Enforces the potion manager's restrictions at five points: effects being applied to any living
 * entity, drinking, splash impacts, lingering impacts and brewing. Effect application maps an
 * effect's key to a potion type and asks the manager whether that type and level are allowed. The
 * item-based handlers pass the potion's meta to the manager and treat a non-null blocked effect as
 * restricted. Every handler returns early when the manager is disabled, and cancelling the event
 * is the only action taken besides messaging players.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

/**
 * Blocks disallowed effects and items from any potion source.
 *
 * <ol>
 *   <li>{@link EntityPotionEffectEvent} (ADDED/CHANGED) – blocks any added or changed effect
 *       that maps to a restricted potion type and level.</li>
 *   <li>{@link PlayerItemConsumeEvent} – blocks actual potion drinking.</li>
 *   <li>{@link PotionSplashEvent} – blocks splash potions that carry a restricted effect.</li>
 *   <li>{@link LingeringPotionSplashEvent} – blocks lingering potions.</li>
 *   <li>{@link BrewEvent} – stops brewing when a bottle slot holds a restricted potion.</li>
 * </ol>
 */
public class PotionListener implements Listener {

    private final EventsEnhanced plugin;

    /**
     * Keys are the path part of an effect's namespaced key in lower case; an effect whose key is
     * absent here is never blocked by onPotionEffect, whatever the item-based handlers decide.
     */
    private static final Map<String, PotionType> EFFECT_TO_POTION = Map.<String, PotionType>ofEntries(
            Map.entry("speed",           PotionType.SWIFTNESS),
            Map.entry("instant_health",  PotionType.HEALING),
            Map.entry("instant_damage",  PotionType.HARMING),
            Map.entry("jump_boost",      PotionType.LEAPING),
            Map.entry("strength",        PotionType.STRENGTH),
            Map.entry("slowness",        PotionType.SLOWNESS),
            Map.entry("poison",          PotionType.POISON),
            Map.entry("weakness",        PotionType.WEAKNESS),
            Map.entry("regeneration",    PotionType.REGENERATION),
            Map.entry("fire_resistance", PotionType.FIRE_RESISTANCE),
            Map.entry("water_breathing", PotionType.WATER_BREATHING),
            Map.entry("invisibility",    PotionType.INVISIBILITY),
            Map.entry("night_vision",    PotionType.NIGHT_VISION),
            Map.entry("slow_falling",    PotionType.SLOW_FALLING),
            Map.entry("weaving",         PotionType.WEAVING),
            Map.entry("oozing",          PotionType.OOZING),
            Map.entry("infested",        PotionType.INFESTED)
    );

    public PotionListener(EventsEnhanced plugin) { this.plugin = plugin; }

    // -------------------------------------------------------------------------
    // 1. EntityPotionEffectEvent – intercept any effect being applied
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        if (!plugin.getPotionManager().isEnabled()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;

        EntityPotionEffectEvent.Action action = event.getAction();
        // Only additions and changes, such as an existing effect being upgraded, are checked;
        // removals and other actions always pass.
        if (action != EntityPotionEffectEvent.Action.ADDED
                && action != EntityPotionEffectEvent.Action.CHANGED) return;

        PotionEffect effect = event.getNewEffect();
        if (effect == null) return;
        PotionEffectType effectType = effect.getType();
        if (effectType == null) return;

        // For example the strength effect yields the key strength, which maps to
        // PotionType.STRENGTH.
        String key = effectType.getKey().getKey().toLowerCase(Locale.ROOT);
        PotionType mappedType = EFFECT_TO_POTION.get(key);
        if (mappedType == null) return;

        int amplifier = effect.getAmplifier() + 1;
        if (plugin.getPotionManager().isAllowed(mappedType, amplifier)) return;

        // No bypass permission is checked here, so restricted effects are cancelled for every
        // living entity, not only players; only players receive the message.
        event.setCancelled(true);
        if (living instanceof Player player) {
            Msg.send(player, plugin.prefix() + "&cThat potion effect is restricted on this server.");
        }
    }

    // -------------------------------------------------------------------------
    // 2. PlayerItemConsumeEvent – block drinking restricted potions
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!plugin.getPotionManager().isEnabled()) return;

        Player player = event.getPlayer();
        // Players with ee.potion.bypass may drink anything; this check comes before any item
        // inspection.
        if (player.hasPermission("ee.potion.bypass")) return;

        ItemStack item = event.getItem();
        Material type = item.getType();
        if (type != Material.POTION && type != Material.SPLASH_POTION && type != Material.LINGERING_POTION) return;
        // A potion without PotionMeta cannot be judged and is allowed.
        if (!(item.getItemMeta() instanceof PotionMeta meta)) return;

        // A non-null result from getBlockedEffect means the potion is restricted; the effect
        // itself is not used further.
        PotionEffectType blocked = plugin.getPotionManager().getBlockedEffect(meta);
        if (blocked == null) return;

        // Cancelling the consume event leaves the potion unconsumed, so none of its effects are
        // applied.
        event.setCancelled(true);
        Msg.send(player, plugin.prefix() + "&cThat potion is restricted on this server.");
    }

    // -------------------------------------------------------------------------
    // 3. PotionSplashEvent – block splash potions with restricted effects
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSplash(PotionSplashEvent event) {
        if (!plugin.getPotionManager().isEnabled()) return;

        // The thrown potion's item carries the meta; if the item has none, the splash proceeds.
        if (!(event.getEntity().getItem().getItemMeta() instanceof PotionMeta meta)) return;
        PotionEffectType blocked = plugin.getPotionManager().getBlockedEffect(meta);
        if (blocked == null) return;

        event.setCancelled(true);
        // The splash is cancelled even for throwers with ee.potion.bypass and for non-player
        // sources; the permission only suppresses the message.
        if (event.getEntity().getShooter() instanceof Player p && !p.hasPermission("ee.potion.bypass")) {
            Msg.send(p, plugin.prefix() + "&cThat potion is restricted on this server.");
        }
    }

    // -------------------------------------------------------------------------
    // 4. LingeringPotionSplashEvent – block lingering potions with restricted effects
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onLingeringSplash(LingeringPotionSplashEvent event) {
        if (!plugin.getPotionManager().isEnabled()) return;

        if (!(event.getEntity().getItem().getItemMeta() instanceof PotionMeta meta)) return;
        PotionEffectType blocked = plugin.getPotionManager().getBlockedEffect(meta);
        if (blocked == null) return;

        event.setCancelled(true);
        // As with splash potions, bypass does not exempt the lingering potion from being
        // cancelled; it only skips the message.
        if (event.getEntity().getShooter() instanceof Player p && !p.hasPermission("ee.potion.bypass")) {
            Msg.send(p, plugin.prefix() + "&cThat potion is restricted on this server.");
        }
    }

    // -------------------------------------------------------------------------
    // 5. BrewEvent – block brewing when a bottle slot holds a restricted potion
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBrew(BrewEvent event) {
        if (!plugin.getPotionManager().isEnabled()) return;

        // Each bottle slot is inspected on its own; empty slots and items without potion meta are
        // skipped.
        BrewerInventory inv = event.getContents();
        // Brewing slots are 0, 1, 2 (indices 3 and 4 are ingredient and fuel)
        for (int slot = 0; slot < 3; slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            if (!(item.getItemMeta() instanceof PotionMeta meta)) continue;
            // One restricted bottle cancels the whole brew, including any allowed bottles beside
            // it, so the remaining slots need no check.
            if (plugin.getPotionManager().getBlockedEffect(meta) != null) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
