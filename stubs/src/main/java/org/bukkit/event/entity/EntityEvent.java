// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public abstract class EntityEvent extends org.bukkit.event.Event {
    private final org.bukkit.entity.Entity entity;
    public EntityEvent(org.bukkit.entity.Entity entity) {
        this.entity = entity;
    }
    public org.bukkit.entity.Entity getEntity() { return entity; }
    public org.bukkit.entity.EntityType getEntityType() { return entity.getType(); }
}
