// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.BrewEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public class BrewEvent extends org.bukkit.event.block.BlockEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.inventory.BrewerInventory contents;
    public BrewEvent(org.bukkit.block.Block block, org.bukkit.inventory.BrewerInventory contents) {
        super(block);
        this.contents = contents;
    }
    public org.bukkit.inventory.BrewerInventory getContents() { return contents; }
    /**
     * Builds a new list from slots 0 to 2 on every call, so editing the returned list changes
     * nothing, unlike Bukkit, where the list can be modified.
     */
    public java.util.List<org.bukkit.inventory.ItemStack> getResults() { java.util.List<org.bukkit.inventory.ItemStack> r = new java.util.ArrayList<>(); for (int i = 0; i < 3; i++) r.add(contents.getItem(i)); return r; }
}
