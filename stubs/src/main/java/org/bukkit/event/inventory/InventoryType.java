// Stand-in for the Bukkit API enum org.bukkit.event.inventory.InventoryType.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Only some of Bukkit's inventory types are defined here.
     */
    CHEST(27, "Chest"), PLAYER(41, "Inventory"), ENDER_CHEST(27, "Ender Chest"), WORKBENCH(10, "Crafting"),
    ANVIL(3, "Repairing"), BREWING(5, "Brewing"), SHULKER_BOX(27, "Shulker Box"), HOPPER(5, "Hopper"),
    ENCHANTING(2, "Enchanting"), SMITHING(4, "Upgrade Gear"), CRAFTING(5, "Crafting");

    private final int size;
    private final String title;
    InventoryType(int size, String title) { this.size = size; this.title = title; }
    public int getDefaultSize() { return size; }
    public String getDefaultTitle() { return title; }

    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
