package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Scales damage dealt by players according to the damage multiplier of the
 * item in their main hand.
 */
public final class NbtAttributeListener implements Listener {

    private final EventsEnhanced plugin;

    public NbtAttributeListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /**
     * Uses the item's stored multiplier, falling back to the custom-item
     * multiplier for its material (which is then stored on the item).
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) return;

        ItemStack weapon = player.getInventory().getItemInMainHand();
        double multiplier = plugin.getNbtAttributeManager().getDamageMultiplier(weapon);
        // A multiplier of 1.0 counts as unset. An item stored with exactly 1.0 is looked up again
        // on every hit.
        if (multiplier == 1.0) {
            // Fall back to the custom-item multiplier and store it on the item.
            multiplier = plugin.getItemManager().getCustomItemDamageMultiplier(weapon.getType());
            if (multiplier != 1.0) {
                // Storing the multiplier on the item saves the material lookup next time. The item
                // keeps this value even if the configured one changes later.
                plugin.getNbtAttributeManager().setDamageMultiplier(weapon, multiplier);
            }
        }
        if (multiplier != 1.0) {
            // The multiplier scales the damage already computed. For example, 6.0 × 1.5 gives 9.0.
            event.setDamage(event.getDamage() * multiplier);
        }
    }

}
