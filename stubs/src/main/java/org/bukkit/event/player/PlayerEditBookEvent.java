// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerEditBookEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerEditBookEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private org.bukkit.inventory.meta.BookMeta newBookMeta;
    public PlayerEditBookEvent(org.bukkit.entity.Player player, org.bukkit.inventory.meta.BookMeta newBookMeta) {
        super(player);
        this.newBookMeta = newBookMeta;
    }
    /**
     * Gives and keeps the meta itself and takes null; Bukkit hands out and stores copies, and its
     * setter rejects null.
     */
    public org.bukkit.inventory.meta.BookMeta getNewBookMeta() { return newBookMeta; }
    public void setNewBookMeta(org.bukkit.inventory.meta.BookMeta newBookMeta) { this.newBookMeta = newBookMeta; }
}
