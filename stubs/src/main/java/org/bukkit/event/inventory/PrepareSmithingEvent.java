// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.PrepareSmithingEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public class PrepareSmithingEvent extends InventoryEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private org.bukkit.inventory.ItemStack result;
    public PrepareSmithingEvent(org.bukkit.inventory.InventoryView view, org.bukkit.inventory.ItemStack result) {
        super(view);
        this.result = result;
    }
    public org.bukkit.inventory.ItemStack getResult() { return result; }
    public void setResult(org.bukkit.inventory.ItemStack result) { this.result = result; }
}
