/*
 * Stores and reads a per-item damage multiplier as a double in the item's persistent data
 * container, under a key namespaced to the plugin.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class NbtAttributeManager {

    private final NamespacedKey damageKey;

    public NbtAttributeManager(EventsEnhanced plugin) {
        this.damageKey = new NamespacedKey(plugin, "custom_damage_multiplier");
    }

    public void setDamageMultiplier(ItemStack item, double multiplier) {
        // Air and null items are ignored, since they carry no metadata.
        if (item == null || item.getType().isAir()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        // Negative multipliers are stored as 0.0.
        meta.getPersistentDataContainer().set(damageKey, PersistentDataType.DOUBLE, Math.max(0.0, multiplier));
        // The meta is a copy, so it must be set back for the value to stick.
        item.setItemMeta(meta);
    }

    public double getDamageMultiplier(ItemStack item) {
        // Items without meta or without the key fall back to 1.0, meaning no change.
        if (item == null || !item.hasItemMeta()) return 1.0;
        Double v = item.getItemMeta().getPersistentDataContainer().get(damageKey, PersistentDataType.DOUBLE);
        return v == null ? 1.0 : v;
    }
}
