// Stand-in for the Bukkit/Paper event org.bukkit.event.enchantment.PrepareItemEnchantEvent: the members the plug-in calls.
package org.bukkit.event.enchantment;

public class PrepareItemEnchantEvent extends org.bukkit.event.inventory.InventoryEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.entity.Player enchanter;
    private final org.bukkit.inventory.ItemStack item;
    private final org.bukkit.enchantments.EnchantmentOffer[] offers;
    public PrepareItemEnchantEvent(org.bukkit.inventory.InventoryView view, org.bukkit.entity.Player enchanter, org.bukkit.inventory.ItemStack item, org.bukkit.enchantments.EnchantmentOffer[] offers) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
        this.offers = offers;
    }
    public org.bukkit.entity.Player getEnchanter() { return enchanter; }
    public org.bukkit.inventory.ItemStack getItem() { return item; }
    public org.bukkit.enchantments.EnchantmentOffer[] getOffers() { return offers; }
}
