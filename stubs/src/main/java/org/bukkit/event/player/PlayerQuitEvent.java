// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerQuitEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerQuitEvent extends PlayerEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private String quitMessage;
    public PlayerQuitEvent(org.bukkit.entity.Player player, String quitMessage) {
        super(player);
        this.quitMessage = quitMessage;
    }
    public String getQuitMessage() { return quitMessage; }
    public void setQuitMessage(String quitMessage) { this.quitMessage = quitMessage; }
}
