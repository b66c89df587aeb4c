// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.ProjectileLaunchEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class ProjectileLaunchEvent extends EntitySpawnEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public ProjectileLaunchEvent(org.bukkit.entity.Entity entity) {
        super(entity);
    }
    public org.bukkit.entity.Projectile getEntity() { return (org.bukkit.entity.Projectile) super.getEntity(); }
}
