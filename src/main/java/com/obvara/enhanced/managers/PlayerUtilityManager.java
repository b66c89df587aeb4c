package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/**
 * Holds per-player utility state and applies one-shot actions such as heal, feed, repair and hat
 * to online players.
 */
public class PlayerUtilityManager {

    private final EventsEnhanced plugin;
    /**
     * God mode lives only in memory and is keyed by UUID. It is cleared on quit and not persisted
     * across restarts.
     */
    private final Set<UUID> godMode = new HashSet<>();

    public PlayerUtilityManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    private boolean enabled() {
        return plugin.getConfig().getBoolean("utility.enabled", false);
    }

    /** @return true if utility commands are enabled in config. */
    public boolean isModuleEnabled() { return enabled(); }

    /** Toggles god mode; returns the new state. */
    public boolean toggleGod(Player p) {
        UUID id = p.getUniqueId();
        if (godMode.contains(id)) { godMode.remove(id); return false; }
        godMode.add(id); return true;
    }

    /** @return true if the player has god mode enabled. */
    public boolean isGod(Player p) { return godMode.contains(p.getUniqueId()); }

    /** Flips creative-style flight for the player; returns the new state. */
    public boolean toggleFly(Player p) {
        boolean newState = !p.getAllowFlight();
        p.setAllowFlight(newState);
        p.setFlying(newState);
        return newState;
    }

    /** Sets the player's health to maximum. */
    public void heal(Player p) {
        AttributeInstance maxHealth = p.getAttribute(Attribute.MAX_HEALTH);
        // Falls back to 20.0 when the player has no max-health attribute instance, so heal still
        // fills a full default bar.
        p.setHealth(maxHealth != null ? maxHealth.getValue() : 20.0);
    }

    /** Fills the player's hunger bar and saturation. */
    public void feed(Player p) { p.setFoodLevel(20); p.setSaturation(20f); }

    /** Repairs (removes damage from) the item in the player's main hand; returns true if repaired. */
    public boolean repair(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        // Items without damageable meta, or ones already undamaged, are left untouched and report
        // false.
        if (hand.getItemMeta() instanceof Damageable dmg && dmg.hasDamage()) {
            // The meta is a copy, so it must be set back on the stack for the repair to take
            // effect.
            dmg.setDamage(0); hand.setItemMeta(dmg); return true;
        }
        return false;
    }

    /** Moves the item in the player's main hand into the helmet slot; returns true if successful. */
    public boolean wearAsHat(Player p) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand.getType().isAir()) return false;
        ItemStack helmet = p.getInventory().getHelmet();
        // Refuses to swap when a helmet is already worn, so an existing helmet is never
        // overwritten or lost.
        if (helmet != null && !helmet.getType().isAir()) return false;
        // A clone goes into the helmet slot so the same stack instance is not shared between the
        // two slots.
        p.getInventory().setHelmet(hand.clone());
        // Here the helmet is null or air, so this empties the main hand.
        p.getInventory().setItemInMainHand(helmet);
        return true;
    }

    /** Clears any per-player state (e.g. god mode) when the player disconnects. */
    public void onPlayerQuit(Player p) { godMode.remove(p.getUniqueId()); }
}
