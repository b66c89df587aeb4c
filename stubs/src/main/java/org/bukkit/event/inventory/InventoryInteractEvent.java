// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.InventoryInteractEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public abstract class InventoryInteractEvent extends InventoryEvent implements org.bukkit.event.Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    /**
     * A plain flag here, whereas Bukkit maps cancelling onto the event's Result, DENY or DEFAULT.
     */
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    public InventoryInteractEvent(org.bukkit.inventory.InventoryView view) {
        super(view);
    }
    public org.bukkit.entity.HumanEntity getWhoClicked() { return getView().getPlayer(); }
}
