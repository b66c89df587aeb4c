// Stand-in for the Bukkit/Paper event org.bukkit.event.player.AsyncPlayerChatEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class AsyncPlayerChatEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private String message;
    private String format;
    private final java.util.Set<org.bukkit.entity.Player> recipients;
    public AsyncPlayerChatEvent(org.bukkit.entity.Player player, String message, String format, java.util.Set<org.bukkit.entity.Player> recipients) {
        super(player);
        this.message = message;
        this.format = format;
        this.recipients = recipients;
    }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getFormat() { return format; }
    /**
     * Stores any string, whereas Bukkit first tries String.format with the player and message and
     * throws if the format is null or invalid.
     */
    public void setFormat(String format) { this.format = format; }
    public java.util.Set<org.bukkit.entity.Player> getRecipients() { return recipients; }
}
