// Stand-in host: one block position of a stand-in world.
package standin;

import java.util.Objects;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class StandinBlock implements Block {
    private final StandinWorld world;
    private final int x, y, z;
    StandinBlock(StandinWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { world.setType(x, y, z, type); }
    @Override public BlockData getBlockData() { return data(getType()); }
    @Override public void setBlockData(BlockData d) { setType(d.getMaterial()); }
    /**
     * The physics flag is ignored, so no neighbour updates happen. A real server applies physics
     * when the flag is true.
     */
    @Override public void setType(Material t, boolean physics) { setType(t); }
    @Override public void setBlockData(BlockData d, boolean physics) { setBlockData(d); }
    @Override public BlockState getState() { return world.stateAt(this); }
    @Override public World getWorld() { return world; }
    @Override public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Block getRelative(int dx, int dy, int dz) { return new StandinBlock(world, x + dx, y + dy, z + dz); }
    @Override public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }
    @Override public boolean isEmpty() { return getType().isAir(); }
    @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    /**
     * This is derived from solidity here, whereas a real server tests whether the block's
     * collision shape is empty.
     */
    @Override public boolean isPassable() { return !getType().isSolid(); }
    @Override public boolean isSolid() { return getType().isSolid(); }
    @Override public boolean equals(Object o) { return o instanceof StandinBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
    @Override public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "=" + getType() + "}"; }

    static BlockData data(Material m) {
        return new BlockData() {
            public Material getMaterial() { return m; }
            // Only the material key is given, with no bracketed block-state properties as a real
            // server appends.
            public String getAsString() { return m.getKey().toString(); }
            public BlockData clone() { return data(m); }
        };
    }
}
