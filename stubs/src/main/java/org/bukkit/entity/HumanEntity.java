// Stand-in for the Bukkit/Paper API type org.bukkit.entity.HumanEntity.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only part of Bukkit's HumanEntity; getMainHand and openEnchanting, among others, are
 * absent.
 */
public interface HumanEntity extends LivingEntity, org.bukkit.inventory.InventoryHolder {
    @Override PlayerInventory getInventory();
    Inventory getEnderChest();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    InventoryView openInventory(Inventory inventory);
    InventoryView openWorkbench(Location location, boolean force);
    InventoryView openAnvil(Location location, boolean force);
    void closeInventory();
    InventoryView getOpenInventory();
    ItemStack getItemOnCursor();
    void setItemOnCursor(ItemStack item);
    int getFoodLevel();
    void setFoodLevel(int level);
    float getSaturation();
    void setSaturation(float saturation);
    float getExhaustion();
    void setExhaustion(float value);
    boolean isBlocking();
    int getCooldown(org.bukkit.Material material);
    void setCooldown(org.bukkit.Material material, int ticks);
    boolean hasCooldown(org.bukkit.Material material);
}
