// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerEvent: the members the plug-in calls.
package org.bukkit.event.player;

public abstract class PlayerEvent extends org.bukkit.event.Event {
    private final org.bukkit.entity.Player player;
    public PlayerEvent(org.bukkit.entity.Player player) {
        this.player = player;
    }
    public org.bukkit.entity.Player getPlayer() { return player; }
}
