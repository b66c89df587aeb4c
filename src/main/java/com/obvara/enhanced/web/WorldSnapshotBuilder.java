package com.obvara.enhanced.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds JSON snapshots of a target player's surroundings for the spectator web viewer.
 * Block regions and entity positions are relative to the origin / target; chunk columns
 * and block deltas use absolute world coordinates.
 */
public final class WorldSnapshotBuilder {

    private WorldSnapshotBuilder() {}

    /** Block region centered on the target player's location. */
    public static JsonObject buildBlockRegion(Player target, int radius) {
        return buildBlockRegion(target.getLocation(), radius);
    }

    /**
     * Same as above but takes an arbitrary origin location. Scans a cube of
     * the given radius around the origin, clamped to the world's height
     * limits, and reports non-air blocks as origin-relative offsets.
     */
    public static JsonObject buildBlockRegion(Location origin, int radius) {
        int originX = origin.getBlockX();
        int originY = origin.getBlockY();
        int originZ = origin.getBlockZ();

        JsonObject msg = new JsonObject();
        msg.addProperty("type", "blockRegion");
        msg.addProperty("originX", originX);
        msg.addProperty("originY", originY);
        msg.addProperty("originZ", originZ);
        msg.addProperty("radius", radius);

        JsonArray blocks = new JsonArray();
        // Near the world floor or ceiling the cube is cut vertically, e.g. originY = -62, radius
        // 8, min height -64 gives y -64..-54, so entries can be lopsided around the origin.
        int minY = Math.max(origin.getWorld().getMinHeight(), originY - radius);
        // getMaxHeight is exclusive, so the top scanned layer is one below it; minY is inclusive
        // as returned.
        int maxY = Math.min(origin.getWorld().getMaxHeight() - 1, originY + radius);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Y runs innermost, so entries come out column by column; if radius is negative
                // the loops run zero times and blocks is empty.
                for (int y = minY; y <= maxY; y++) {
                    Block block = origin.getWorld().getBlockAt(originX + dx, y, originZ + dz);
                    // Only non-air blocks are sent; the client must treat any offset not listed as
                    // air.
                    if (block.getType().isAir()) continue;
                    JsonArray entry = new JsonArray();
                    entry.add(dx);
                    // Y is stored relative to the origin even though the loop walks absolute
                    // heights, matching dx and dz.
                    entry.add(y - originY);
                    entry.add(dz);
                    // Each entry is a positional array [dx, dy, dz, material], so clients read by
                    // index; changing the order breaks them.
                    entry.add(block.getType().name());
                    blocks.add(entry);
                }
            }
        }
        msg.add("blocks", blocks);
        return msg;
    }

    /**
     * Vertical slice of one chunk, clamped to the world's height limits.
     * Non-air blocks are reported with absolute world coordinates.
     *
     * @param centerY  block Y used as the anchor of the slice
     * @param verticalHalfHeight  blocks above/below centerY to scan
     */
    public static JsonObject buildChunkColumn(World world, int chunkX, int chunkZ,
                                              int centerY, int verticalHalfHeight) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "chunkColumn");
        msg.addProperty("chunkX", chunkX);
        msg.addProperty("chunkZ", chunkZ);
        int minY = Math.max(world.getMinHeight(), centerY - verticalHalfHeight);
        int maxY = Math.min(world.getMaxHeight() - 1, centerY + verticalHalfHeight);
        // Chunk coordinates become block coordinates by multiplying by 16, e.g. chunkX = -2 gives
        // baseX = -32, so the column covers x -32..-17.
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        JsonArray blocks = new JsonArray();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                for (int y = minY; y <= maxY; y++) {
                    Block block = world.getBlockAt(baseX + dx, y, baseZ + dz);
                    if (block.getType().isAir()) continue;
                    JsonArray entry = new JsonArray();
                    // Unlike buildBlockRegion, entries here hold absolute world coordinates.
                    entry.add(baseX + dx);
                    entry.add(y);
                    entry.add(baseZ + dz);
                    entry.add(block.getType().name());
                    blocks.add(entry);
                }
            }
        }
        msg.add("blocks", blocks);
        return msg;
    }

    /**
     * Incremental update for a single block change.
     */
    public static JsonObject buildBlockDelta(Block block, String material) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "blockDelta");
        msg.addProperty("x", block.getX());
        msg.addProperty("y", block.getY());
        msg.addProperty("z", block.getZ());
        // Material is the caller's string, not read from the block, so it can describe the new
        // state before the world reflects it.
        msg.addProperty("material", material);
        return msg;
    }

    /** Player pose, health, hotbar, and nearby entity positions. */
    public static JsonObject buildTargetSnapshot(Player target, int entityRadius) {
        Location loc = target.getLocation();
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "targetSnapshot");
        msg.addProperty("player", target.getName());
        msg.addProperty("uuid", target.getUniqueId().toString());
        msg.addProperty("world", loc.getWorld().getName());
        msg.addProperty("x", loc.getX());
        msg.addProperty("y", loc.getY());
        msg.addProperty("z", loc.getZ());
        msg.addProperty("yaw", loc.getYaw());
        msg.addProperty("pitch", loc.getPitch());
        msg.addProperty("health", target.getHealth());
        msg.addProperty("maxHealth", target.getAttribute(Attribute.MAX_HEALTH).getValue());
        msg.addProperty("gameMode", target.getGameMode().name());
        msg.addProperty("selectedSlot", target.getInventory().getHeldItemSlot());

        JsonArray hotbar = new JsonArray();
        ItemStack[] contents = target.getInventory().getContents();
        // Always emits exactly nine slots, the first nine inventory indices, with JSON null for
        // empty or air slots so client indices line up with selectedSlot.
        for (int i = 0; i < 9; i++) {
            // Guards against a contents array shorter than nine.
            ItemStack stack = i < contents.length ? contents[i] : null;
            if (stack == null || stack.getType().isAir()) {
                hotbar.add(JsonNull.INSTANCE);
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("material", stack.getType().name());
            item.addProperty("amount", stack.getAmount());
            hotbar.add(item);
        }
        msg.add("hotbar", hotbar);

        // Entities within the caller-supplied cube radius, positioned relative to the target.
        JsonArray entities = new JsonArray();
        // getNearbyEntities takes half-extents, so the box spans 2 * entityRadius on each axis and
        // excludes the target itself.
        for (Entity e : target.getNearbyEntities(entityRadius, entityRadius, entityRadius)) {
            JsonObject ent = new JsonObject();
            ent.addProperty("type", e.getType().name());
            // Offsets use exact double positions, not block coordinates, e.g. entity x 10.5 with
            // target x 8.25 gives 2.25.
            ent.addProperty("x", e.getLocation().getX() - loc.getX());
            ent.addProperty("y", e.getLocation().getY() - loc.getY());
            ent.addProperty("z", e.getLocation().getZ() - loc.getZ());
            ent.addProperty("name", e.getName());
            entities.add(ent);
        }
        msg.add("entities", entities);

        return msg;
    }
}
