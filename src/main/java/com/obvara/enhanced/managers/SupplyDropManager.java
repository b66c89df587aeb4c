/*
 * Schedules and places random loot chests ("supply drops") in the world named by the "rtp.world"
 * config key. start() arms a repeating global timer that calls startDrop(), and stop() cancels it.
 * The task field is the only state shared between them. startDrop() asks SafeLocation for a random
 * location asynchronously, then turns that block into a chest, fills it from the configured loot
 * list, spawns a particle burst and broadcasts the coordinates.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SafeLocation;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class SupplyDropManager {
    private final EventsEnhanced plugin;
    private SchedulerBridge.Task task;
    private final Random random = new Random();

    public SupplyDropManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Cancelling first means that calling start() again never leaves two timers running.
        stop();
        if (!plugin.getConfig().getBoolean("supply-drops.enabled", true)) {
            return;
        }
        // The interval is clamped to at least one hour, and the delay is in server ticks at 20 per
        // second, so the default 4 hours becomes 4 × 3600 × 20 = 288000 ticks, used both as the
        // first delay and as the period.
        long hours = Math.max(1L, plugin.getConfig().getLong("supply-drops.auto-interval-hours", 4L));
        task = SchedulerBridge.runGlobalTimer(plugin, this::startDrop, hours * 60L * 60L * 20L, hours * 60L * 60L * 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void startDrop() {
        // A drop is skipped silently while fewer players are online than the configured minimum (5
        // by default).
        if (Bukkit.getOnlinePlayers().size() < plugin.getConfig().getInt("supply-drops.min-players-to-start", 5)) {
            return;
        }
        World world = Bukkit.getWorld(plugin.getConfig().getString("rtp.world", "world"));
        if (world == null) {
            return;
        }
        SafeLocation.findRandomAsync(
                world,
                plugin.getConfig().getInt("supply-drops.search-radius-blocks", 5000),
                100,
                30
        ).thenAccept(location -> {
            // A null result means no location was found, so no chest is placed and no message is
            // sent.
            if (location == null) {
                return;
            }
            Block block = location.getBlock();
            block.setType(Material.CHEST);
            // The chest state is checked only after setType, so a block that did not become a
            // chest ends the drop with no loot.
            if (!(block.getState() instanceof Chest chest)) {
                return;
            }
            for (Map<?, ?> entry : plugin.getConfig().getMapList("supply-drops.loot")) {
                Object chanceValue = entry.containsKey("chance") ? entry.get("chance") : 1.0D;
                double chance = chanceValue instanceof Number chanceNumber ? chanceNumber.doubleValue() : 1.0D;
                // nextDouble() returns a value in [0, 1), so a chance of 0.25 adds the item on
                // roughly a quarter of drops, a chance of 1.0 or a missing chance always adds it,
                // and a chance of 0 or less never does.
                if (random.nextDouble() > chance) {
                    continue;
                }
                Material material;
                try {
                    // An unknown or missing material name throws here, and that loot entry is
                    // skipped.
                    material = Material.valueOf(String.valueOf(entry.get("material")).toUpperCase());
                } catch (Exception ignored) {
                    continue;
                }
                Object amountValue = entry.containsKey("amount") ? entry.get("amount") : 1;
                // An amount of 0, a negative amount or a non-numeric amount becomes 1.
                int amount = Math.max(1, amountValue instanceof Number amountNumber ? amountNumber.intValue() : 1);
                ItemStack item = new ItemStack(material, amount);
                Object customName = entry.get("custom-name");
                if (customName != null) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.valueOf(customName)));
                        item.setItemMeta(meta);
                    }
                }
                chest.getInventory().addItem(item);
            }
            // update() writes the filled inventory back to the chest block.
            chest.update();
            Particle particle;
            try {
                particle = Particle.valueOf(plugin.getConfig().getString("supply-drops.beacon.particle", "TOTEM_OF_UNDYING"));
            } catch (Exception ignored) {
                // An unknown particle name in the config falls back to the totem particle instead
                // of cancelling the effect.
                particle = Particle.TOTEM_OF_UNDYING;
            }
            world.spawnParticle(
                    particle,
                    location.clone().add(0.5D, 1.0D, 0.5D),
                    plugin.getConfig().getInt("supply-drops.beacon.count", 25),
                    0.3D,
                    1.0D,
                    0.3D
            );
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', plugin.prefix() + "&6A Supply Drop has landed at &e"
                    + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ()));
        });
    }
}
