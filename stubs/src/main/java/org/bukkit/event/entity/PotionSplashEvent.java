// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.PotionSplashEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class PotionSplashEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final java.util.Map<org.bukkit.entity.LivingEntity, Double> affected;
    public PotionSplashEvent(org.bukkit.entity.Entity entity, java.util.Map<org.bukkit.entity.LivingEntity, Double> affected) {
        super(entity);
        this.affected = affected;
    }
    public java.util.Map<org.bukkit.entity.LivingEntity, Double> getAffectedEntitiesMap() { return affected; }
    public org.bukkit.entity.ThrownPotion getPotion() { return (org.bukkit.entity.ThrownPotion) getEntity(); }
    public org.bukkit.entity.ThrownPotion getEntity() { return (org.bukkit.entity.ThrownPotion) super.getEntity(); }
    public java.util.Collection<org.bukkit.entity.LivingEntity> getAffectedEntities() { return new java.util.ArrayList<>(affected.keySet()); }
    public double getIntensity(org.bukkit.entity.LivingEntity e) { return affected.getOrDefault(e, 0.0); }
    /**
     * Stores intensities above 1 as given, whereas Bukkit caps a positive intensity at 1.0.
     */
    public void setIntensity(org.bukkit.entity.LivingEntity e, double intensity) { if (intensity <= 0) affected.remove(e); else affected.put(e, intensity); }
}
