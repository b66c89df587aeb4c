// Stand-in for the Bukkit/Paper event org.bukkit.event.inventory.InventoryClickEvent: the members the plug-in calls.
package org.bukkit.event.inventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarButton;
    public InventoryClickEvent(org.bukkit.inventory.InventoryView view, int rawSlot, ClickType click, InventoryAction action, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarButton = hotbarButton;
    }
    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }
    public InventoryAction getAction() { return action; }
    public int getHotbarButton() { return hotbarButton; }
    private org.bukkit.inventory.ItemStack current;
    private boolean currentSet;
    public org.bukkit.inventory.Inventory getClickedInventory() { return rawSlot < 0 ? null : getView().getInventory(rawSlot); }
    public int getSlot() { return rawSlot < 0 ? rawSlot : getView().convertSlot(rawSlot); }
    /**
     * Once setCurrentItem has run, this returns the stored stack and no longer reads the slot, so
     * later changes to the slot are not seen, whereas Bukkit reads the view's slot on each call
     * except for clicks outside the window.
     */
    public org.bukkit.inventory.ItemStack getCurrentItem() { if (currentSet) return current; var inv = getClickedInventory(); return inv == null ? null : inv.getItem(getSlot()); }
    public void setCurrentItem(org.bukkit.inventory.ItemStack item) { current = item; currentSet = true; var inv = getClickedInventory(); if (inv != null) inv.setItem(getSlot(), item); }
    public org.bukkit.inventory.ItemStack getCursor() { return getView().getCursor(); }
    public void setCursor(org.bukkit.inventory.ItemStack item) { getView().setCursor(item); }
    public boolean isShiftClick() { return click.isShiftClick(); }
    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public InventoryType.SlotType getSlotType() { return getView().getSlotType(rawSlot); }
}
