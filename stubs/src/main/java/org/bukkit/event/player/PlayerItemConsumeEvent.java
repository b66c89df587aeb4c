// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerItemConsumeEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerItemConsumeEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private org.bukkit.inventory.ItemStack item;
    public PlayerItemConsumeEvent(org.bukkit.entity.Player player, org.bukkit.inventory.ItemStack item) {
        super(player);
        this.item = item;
    }
    /**
     * Returns the stored stack itself; Bukkit returns a copy, so changes there need setItem.
     */
    public org.bukkit.inventory.ItemStack getItem() { return item; }
    public void setItem(org.bukkit.inventory.ItemStack item) { this.item = item; }
}
