// Stand-in for the Bukkit API type org.bukkit.entity.ThrownPotion.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public interface ThrownPotion extends Projectile {
    ItemStack getItem();
    void setItem(ItemStack item);
    Collection<PotionEffect> getEffects();
}
