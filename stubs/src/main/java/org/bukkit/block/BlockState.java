// Stand-in for the Bukkit API type org.bukkit.block.BlockState.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Declares fewer members than Bukkit's BlockState.
 */
public interface BlockState {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    Block getBlock();
    Location getLocation();
    World getWorld();
    boolean update();
    boolean update(boolean force);
    boolean update(boolean force, boolean applyPhysics);
}
