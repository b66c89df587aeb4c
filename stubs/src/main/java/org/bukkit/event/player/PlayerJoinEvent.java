// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerJoinEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerJoinEvent extends PlayerEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private String joinMessage;
    public PlayerJoinEvent(org.bukkit.entity.Player player, String joinMessage) {
        super(player);
        this.joinMessage = joinMessage;
    }
    public String getJoinMessage() { return joinMessage; }
    public void setJoinMessage(String joinMessage) { this.joinMessage = joinMessage; }
}
