// Stand-in for the Bukkit API type org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Declares only part of Bukkit's Block; breakNaturally and getDrops, among others, are absent.
 */
public interface Block {
    Material getType();
    void setType(Material type);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setType(Material type, boolean applyPhysics);
    void setBlockData(BlockData data, boolean applyPhysics);
    BlockState getState();
    World getWorld();
    Chunk getChunk();
    Location getLocation();
    int getX();
    int getY();
    int getZ();
    Block getRelative(int dx, int dy, int dz);
    Block getRelative(BlockFace face);
    boolean isEmpty();
    boolean isLiquid();
    boolean isPassable();
    boolean isSolid();
}
