// Stand-in for the Bukkit API type org.bukkit.inventory.PlayerInventory: 36 storage slots, then
// boots, leggings, chestplate, helmet and the off hand (41 slots).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory, EntityEquipment {
    @Override HumanEntity getHolder();
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    ItemStack[] getExtraContents();
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);
    ItemStack getItem(EquipmentSlot slot);
    void setItem(EquipmentSlot slot, ItemStack item);
}
