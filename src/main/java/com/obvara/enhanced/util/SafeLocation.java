package com.obvara.enhanced.util;

import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Helpers for finding safe standing spots, including a random search that
 * loads chunks asynchronously where the server supports it.
 */
public final class SafeLocation {
    private SafeLocation() {}

    /**
     * Returns true if the feet and head blocks at {@code loc} are passable and
     * not water or lava, the block below is solid and not hazardous, and the
     * spot is no more than two blocks below the column's highest block.
     */
    public static boolean isSafe(Location loc) {
        World world = loc.getWorld();
        if (world == null) return false;
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        // Keeps y-1 at or above the minimum height and y+1 below the maximum, so the floor and
        // head lookups stay in range.
        if (y < world.getMinHeight() + 1 || y >= world.getMaxHeight() - 1) return false;
        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block floor = world.getBlockAt(x, y - 1, z);

        if (!feet.isPassable() || !head.isPassable()) return false;
        Material feetType = feet.getType();
        Material headType = head.getType();
        if (feetType == Material.WATER || feetType == Material.LAVA
                || headType == Material.WATER || headType == Material.LAVA) return false;
        // Solid is checked first; the list below then excludes solid blocks that still damage or
        // trap a player.
        if (!floor.getType().isSolid()) return false;
        Material floorType = floor.getType();
        if (floorType == Material.LAVA || floorType == Material.WATER || floorType == Material.FIRE
                || floorType == Material.MAGMA_BLOCK || floorType == Material.CAMPFIRE
                || floorType == Material.SOUL_SAND || floorType == Material.CACTUS
                || floorType == Material.POWDER_SNOW) return false;

        // Reject floors more than two blocks below the column's highest block, so players are not placed underground.
        int highestY = world.getHighestBlockYAt(x, z);
        // With the highest block at 70, a floor at 68 or above passes, so the spot is 69 or
        // higher.
        return y - 1 >= highestY - 2;
    }

    /**
     * Picks a safe coordinate at the specified (x, z). The block Y is chosen by scanning
     * downward from the highest block at that column. Returns null if no safe spot found.
     */
    public static Location findSafeY(World world, int x, int z) {
        int highestY = world.getHighestBlockYAt(x, z);
        // Starts one above the highest block so standing on the top surface is tried first; stops
        // before y reaches minHeight+1.
        for (int y = highestY + 1; y > world.getMinHeight() + 1; y--) {
            Location candidate = new Location(world, x + 0.5, y, z + 0.5);
            if (isSafe(candidate)) return candidate;
        }
        return null;
    }

    /**
     * Searches random points between {@code minRadius} and {@code radius} from (0, 0), up to
     * {@code maxAttempts}. Returns the first safe candidate found, or null if the budget runs out.
     *
     * <p>Chunks are loaded synchronously on the calling thread.
     */
    public static Location findRandom(World world, int radius, int minRadius, int maxAttempts) {
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            double angle = Math.random() * 2.0 * Math.PI;
            // Distance is uniform between minRadius and radius, so points cluster near the centre
            // rather than spreading evenly by area.
            double dist = minRadius + Math.random() * (radius - minRadius);
            // Casting truncates toward zero, so coordinates are offsets from (0, 0) in the world.
            int x = (int) (Math.cos(angle) * dist);
            int z = (int) (Math.sin(angle) * dist);
            Location safe = findSafeY(world, x, z);
            if (safe != null) return safe;
        }
        return null;
    }

    // Detect async chunk loading support
    private static final boolean HAS_ASYNC_CHUNKS = detectAsyncChunks();

    private static boolean detectAsyncChunks() {
        try {
            // The three-argument overload is required because the async search below calls it with
            // the generate flag.
            World.class.getMethod("getChunkAtAsync", int.class, int.class, boolean.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    /**
     * Searches for a random safe location. Where the server provides
     * {@code getChunkAtAsync}, chunks are loaded asynchronously; otherwise
     * falls back to the synchronous search.
     *
     * @param world        target world
     * @param radius       max distance from centre
     * @param minRadius    min distance from centre (can be 0)
     * @param maxAttempts  search budget
     * @return future that completes with the safe location, or null if none found
     */
    public static CompletableFuture<Location> findRandomAsync(
            World world, int radius, int minRadius, int maxAttempts) {
        // The returned future is already complete here, and the search runs on the calling thread.
        if (!HAS_ASYNC_CHUNKS) {
            // No async chunk API: use synchronous search
            return CompletableFuture.completedFuture(
                    findRandom(world, radius, minRadius, maxAttempts));
        }

        CompletableFuture<Location> result = new CompletableFuture<>();
        attemptRandomAsync(world, radius, minRadius, maxAttempts, 0, result);
        return result;
    }

    private static void attemptRandomAsync(World world, int radius, int minRadius,
            int maxAttempts, int attempt, CompletableFuture<Location> result) {
        // With maxAttempts of zero or less the future completes with null at once.
        if (attempt >= maxAttempts) {
            result.complete(null);
            return;
        }

        double angle = Math.random() * 2.0 * Math.PI;
        double dist = minRadius + Math.random() * (radius - minRadius);
        int x = (int) (Math.cos(angle) * dist);
        int z = (int) (Math.sin(angle) * dist);

        // Request chunk load asynchronously (non-blocking)
        world.getChunkAtAsync(x >> 4, z >> 4, true).thenAccept(chunk -> {
            // Chunk loaded; check if position is safe
            Location safe = findSafeY(world, x, z);
            // Each failed attempt chains the next one from the callback, so only one chunk request
            // is pending at a time.
            if (safe != null) {
                result.complete(safe);
            } else {
                // Not safe, try another attempt
                attemptRandomAsync(world, radius, minRadius, maxAttempts, attempt + 1, result);
            }
        });
    }
}
