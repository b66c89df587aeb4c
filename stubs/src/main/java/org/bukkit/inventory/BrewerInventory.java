// Stand-in for the Bukkit API type org.bukkit.inventory.BrewerInventory: slots 0-2 bottles, 3 the
// ingredient, 4 the fuel.
package org.bukkit.inventory;

public interface BrewerInventory extends Inventory {
    ItemStack getIngredient();
    void setIngredient(ItemStack ingredient);
    ItemStack getFuel();
    void setFuel(ItemStack fuel);
}
