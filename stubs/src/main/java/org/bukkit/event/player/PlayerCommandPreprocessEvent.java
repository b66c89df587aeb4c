// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerCommandPreprocessEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private String message;
    public PlayerCommandPreprocessEvent(org.bukkit.entity.Player player, String message) {
        super(player);
        this.message = message;
    }
    public String getMessage() { return message; }
    /**
     * Takes null or empty text here; Bukkit rejects both with an exception.
     */
    public void setMessage(String message) { this.message = message; }
}
