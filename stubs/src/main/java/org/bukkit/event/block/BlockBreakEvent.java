// Stand-in for the Bukkit/Paper event org.bukkit.event.block.BlockBreakEvent: the members the plug-in calls.
package org.bukkit.event.block;

/**
 * Extends BlockEvent here, so no dropped-experience members, unlike Bukkit, where it extends
 * BlockExpEvent.
 */
public class BlockBreakEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.entity.Player player;
    public BlockBreakEvent(org.bukkit.block.Block block, org.bukkit.entity.Player player) {
        super(block);
        this.player = player;
    }
    public org.bukkit.entity.Player getPlayer() { return player; }
}
