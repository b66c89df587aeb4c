// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Declares only part of Bukkit's LivingEntity; setAI and getLastDamage, among others, are absent.
 */
public interface LivingEntity extends Entity, org.bukkit.projectiles.ProjectileSource {
    double getHealth();
    void setHealth(double health);
    AttributeInstance getAttribute(org.bukkit.attribute.Attribute attribute);
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
    Collection<PotionEffect> getActivePotionEffects();
    PotionEffect getPotionEffect(PotionEffectType type);
    boolean hasPotionEffect(PotionEffectType type);
    void damage(double amount);
    void damage(double amount, Entity source);
    Player getKiller();
    EntityEquipment getEquipment();
    double getEyeHeight();
    org.bukkit.Location getEyeLocation();
    boolean hasLineOfSight(Entity other);
    int getNoDamageTicks();
    void setNoDamageTicks(int ticks);
    boolean isInvisible();
    void setInvisible(boolean invisible);
    boolean getCanPickupItems();
    void setCanPickupItems(boolean pickup);
}
