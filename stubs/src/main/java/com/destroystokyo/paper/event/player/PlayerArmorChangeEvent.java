// Stand-in for the Bukkit/Paper event com.destroystokyo.paper.event.player.PlayerArmorChangeEvent: the members the plug-in calls.
package com.destroystokyo.paper.event.player;

public class PlayerArmorChangeEvent extends org.bukkit.event.player.PlayerEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final SlotType slotType;
    private final org.bukkit.inventory.ItemStack oldItem;
    private final org.bukkit.inventory.ItemStack newItem;
    public PlayerArmorChangeEvent(org.bukkit.entity.Player player, SlotType slotType, org.bukkit.inventory.ItemStack oldItem, org.bukkit.inventory.ItemStack newItem) {
        super(player);
        this.slotType = slotType;
        this.oldItem = oldItem;
        this.newItem = newItem;
    }
    public SlotType getSlotType() { return slotType; }
    public org.bukkit.inventory.ItemStack getOldItem() { return oldItem; }
    public org.bukkit.inventory.ItemStack getNewItem() { return newItem; }
    /**
     * Unlike Paper's SlotType, which also has getTypes and getByMaterial, this stub's enum holds
     * only the four constants.
     */
    public enum SlotType { HEAD, CHEST, LEGS, FEET }
}
