// Stand-in host: a 16x16 column of a stand-in world.
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class StandinChunk implements Chunk {
    private final StandinWorld world;
    private final int x, z;
    StandinChunk(StandinWorld world, int x, int z) { this.world = world; this.x = x; this.z = z; }
    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }
    @Override public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }
    /**
     * Every chunk reports itself loaded here, whereas a Bukkit chunk can be unloaded and then
     * reports false.
     */
    @Override public boolean isLoaded() { return true; }
    @Override public boolean load() { return true; }
    @Override public Block getBlock(int bx, int by, int bz) { return world.getBlockAt((x << 4) + bx, by, (z << 4) + bz); }
    @Override public boolean equals(Object o) { return o instanceof StandinChunk c && c.world == world && c.x == x && c.z == z; }
    @Override public int hashCode() { return 31 * (31 * world.hashCode() + x) + z; }
}
