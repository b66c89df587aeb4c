// Stand-in for the Bukkit/Paper event org.bukkit.event.block.BlockPlaceEvent: the members the plug-in calls.
package org.bukkit.event.block;

public class BlockPlaceEvent extends BlockEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.inventory.ItemStack itemInHand;
    private final org.bukkit.entity.Player player;
    public BlockPlaceEvent(org.bukkit.block.Block block, org.bukkit.inventory.ItemStack itemInHand, org.bukkit.entity.Player player) {
        super(block);
        this.itemInHand = itemInHand;
        this.player = player;
    }
    public org.bukkit.inventory.ItemStack getItemInHand() { return itemInHand; }
    public org.bukkit.entity.Player getPlayer() { return player; }
    public org.bukkit.block.Block getBlockPlaced() { return getBlock(); }
}
