// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityDeathEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class EntityDeathEvent extends EntityEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final java.util.List<org.bukkit.inventory.ItemStack> drops;
    private int droppedExp;
    public EntityDeathEvent(org.bukkit.entity.Entity entity, java.util.List<org.bukkit.inventory.ItemStack> drops, int droppedExp) {
        super(entity);
        this.drops = drops;
        this.droppedExp = droppedExp;
    }
    public java.util.List<org.bukkit.inventory.ItemStack> getDrops() { return drops; }
    public int getDroppedExp() { return droppedExp; }
    public void setDroppedExp(int droppedExp) { this.droppedExp = droppedExp; }
    public org.bukkit.entity.LivingEntity getEntity() { return (org.bukkit.entity.LivingEntity) super.getEntity(); }
}
