// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.InventoryEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public abstract class InventoryEvent extends org.bukkit.event.Event {
    private final org.bukkit.inventory.InventoryView view;
    public InventoryEvent(org.bukkit.inventory.InventoryView view) {
        this.view = view;
    }
    public org.bukkit.inventory.InventoryView getView() { return view; }
    public org.bukkit.inventory.Inventory getInventory() { return view.getTopInventory(); }
    /**
     * Holds only this view's player, unlike Bukkit's list of every viewer of the inventory.
     */
    public java.util.List<org.bukkit.entity.HumanEntity> getViewers() { return java.util.List.of(view.getPlayer()); }
}
