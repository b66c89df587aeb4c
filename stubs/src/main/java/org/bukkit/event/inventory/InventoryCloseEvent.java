// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.InventoryCloseEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public class InventoryCloseEvent extends InventoryEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public InventoryCloseEvent(org.bukkit.inventory.InventoryView view) {
        super(view);
    }
    public org.bukkit.entity.HumanEntity getPlayer() { return getView().getPlayer(); }
}
