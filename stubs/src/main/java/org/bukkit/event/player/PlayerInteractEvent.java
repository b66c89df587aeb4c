// Stand-in for the Bukkit/Paper event org.bukkit.event.player.PlayerInteractEvent: the members the plug-in calls.
package org.bukkit.event.player;

public class PlayerInteractEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    // Cancelled means the clicked block is not used; cancelling also denies the use of the item in hand.
    private org.bukkit.event.Event.Result useBlock = org.bukkit.event.Event.Result.DEFAULT, useItem = org.bukkit.event.Event.Result.DEFAULT;
    @Override public boolean isCancelled() { return useBlock == org.bukkit.event.Event.Result.DENY; }
    @Override public void setCancelled(boolean cancel) {
        // Uncancelling resets both results to DEFAULT, even ALLOW; Bukkit resets only DENY to
        // DEFAULT.
        useBlock = useItem = cancel ? org.bukkit.event.Event.Result.DENY : org.bukkit.event.Event.Result.DEFAULT;
    }
    public org.bukkit.event.Event.Result useItemInHand() { return useItem; }
    public void setUseInteractedBlock(org.bukkit.event.Event.Result result) { useBlock = result; }
    private final org.bukkit.event.block.Action action;
    private final org.bukkit.inventory.ItemStack item;
    private final org.bukkit.block.Block clickedBlock;
    private final org.bukkit.inventory.EquipmentSlot hand;
    /**
     * Both results start as DEFAULT; Bukkit starts the block result at DENY when no block was
     * clicked, so air clicks begin cancelled.
     */
    public PlayerInteractEvent(org.bukkit.entity.Player player, org.bukkit.event.block.Action action, org.bukkit.inventory.ItemStack item, org.bukkit.block.Block clickedBlock, org.bukkit.inventory.EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }
    public org.bukkit.event.block.Action getAction() { return action; }
    public org.bukkit.inventory.ItemStack getItem() { return item; }
    public org.bukkit.block.Block getClickedBlock() { return clickedBlock; }
    public org.bukkit.inventory.EquipmentSlot getHand() { return hand; }
}
