// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerTeleportEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerTeleportEvent extends PlayerMoveEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final TeleportCause cause;
    public PlayerTeleportEvent(org.bukkit.entity.Player player, org.bukkit.Location from, org.bukkit.Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }
    public TeleportCause getCause() { return cause; }
    /**
     * Holds fewer causes than Bukkit, which also lists CHORUS_FRUIT and others.
     */
    public enum TeleportCause { ENDER_PEARL, COMMAND, PLUGIN, NETHER_PORTAL, END_PORTAL, SPECTATE, END_GATEWAY, UNKNOWN }
}
