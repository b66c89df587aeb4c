// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityDamageByEntityEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final org.bukkit.entity.Entity damager;
    public EntityDamageByEntityEvent(org.bukkit.entity.Entity entity, DamageCause cause, double damage, org.bukkit.entity.Entity damager) {
        super(entity, cause, damage);
        this.damager = damager;
    }
    public org.bukkit.entity.Entity getDamager() { return damager; }
}
