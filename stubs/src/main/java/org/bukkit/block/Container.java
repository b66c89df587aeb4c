// Stand-in for the Bukkit API type org.bukkit.block.Container.
package org.bukkit.block;

public interface Container extends BlockState, org.bukkit.inventory.InventoryHolder {
    org.bukkit.inventory.Inventory getSnapshotInventory();
}
