// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityPickupItemEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class EntityPickupItemEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.entity.Item item;
    public EntityPickupItemEvent(org.bukkit.entity.Entity entity, org.bukkit.entity.Item item) {
        super(entity);
        this.item = item;
    }
    public org.bukkit.entity.Item getItem() { return item; }
    public org.bukkit.entity.LivingEntity getEntity() { return (org.bukkit.entity.LivingEntity) super.getEntity(); }
}
