// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.ProjectileHitEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class ProjectileHitEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.entity.Entity hitEntity;
    private final org.bukkit.block.Block hitBlock;
    public ProjectileHitEvent(org.bukkit.entity.Entity entity, org.bukkit.entity.Entity hitEntity, org.bukkit.block.Block hitBlock) {
        super(entity);
        this.hitEntity = hitEntity;
        this.hitBlock = hitBlock;
    }
    public org.bukkit.entity.Entity getHitEntity() { return hitEntity; }
    public org.bukkit.block.Block getHitBlock() { return hitBlock; }
    public org.bukkit.entity.Projectile getEntity() { return (org.bukkit.entity.Projectile) super.getEntity(); }
}
