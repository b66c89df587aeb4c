// Stand-in for the Bukkit API type org.bukkit.block.data.BlockData: a block's material and state.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    String getAsString();
    BlockData clone();
}
