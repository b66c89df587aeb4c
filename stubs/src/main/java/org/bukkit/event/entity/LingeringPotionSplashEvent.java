// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.LingeringPotionSplashEvent: the members the plug-in calls.
package org.bukkit.event.entity;

/**
 * Extends EntityEvent here, lacking hit entity and block, unlike Bukkit, where it extends
 * ProjectileHitEvent.
 */
public class LingeringPotionSplashEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public LingeringPotionSplashEvent(org.bukkit.entity.Entity entity) {
        super(entity);
    }
    public org.bukkit.entity.ThrownPotion getEntity() { return (org.bukkit.entity.ThrownPotion) super.getEntity(); }
}
