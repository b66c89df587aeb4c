// Stand-in for the Bukkit API type org.bukkit.Chunk.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    Entity[] getEntities();
    boolean isLoaded();
    boolean load();
    org.bukkit.block.Block getBlock(int x, int y, int z);
}
