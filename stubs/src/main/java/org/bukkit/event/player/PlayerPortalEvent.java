// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerPortalEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerPortalEvent extends PlayerTeleportEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    public PlayerPortalEvent(org.bukkit.entity.Player player, org.bukkit.Location from, org.bukkit.Location to, TeleportCause cause) {
        super(player, from, to, cause);
    }
}
