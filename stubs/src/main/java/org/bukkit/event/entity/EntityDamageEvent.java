// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityDamageEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class EntityDamageEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final DamageCause cause;
    private double damage;
    public EntityDamageEvent(org.bukkit.entity.Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    /**
     * Returns the stored damage unchanged, whereas Bukkit's getFinalDamage adds the effect of all
     * damage modifiers, such as armor and resistance, to the base damage.
     */
    public double getFinalDamage() { return damage; }
    public enum DamageCause { ENTITY_ATTACK, ENTITY_SWEEP_ATTACK, PROJECTILE, FALL, FIRE, LAVA, DROWNING, VOID, MAGIC, POISON, SUICIDE, CUSTOM, KILL }
}
