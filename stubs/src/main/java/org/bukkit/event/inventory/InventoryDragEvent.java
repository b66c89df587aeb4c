// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.InventoryDragEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final java.util.Set<Integer> rawSlots;
    public InventoryDragEvent(org.bukkit.inventory.InventoryView view, java.util.Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = rawSlots;
    }
    public java.util.Set<Integer> getRawSlots() { return rawSlots; }
}
