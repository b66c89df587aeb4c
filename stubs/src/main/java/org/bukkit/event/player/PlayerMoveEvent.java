// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerMoveEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerMoveEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private org.bukkit.Location from;
    private org.bukkit.Location to;
    public PlayerMoveEvent(org.bukkit.entity.Player player, org.bukkit.Location from, org.bukkit.Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }
    public org.bukkit.Location getFrom() { return from; }
    /**
     * Both setters take null or a world-less location; Bukkit rejects either.
     */
    public void setFrom(org.bukkit.Location from) { this.from = from; }
    public org.bukkit.Location getTo() { return to; }
    public void setTo(org.bukkit.Location to) { this.to = to; }
}
