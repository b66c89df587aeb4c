/*
 * Collects a non-negative whole number from a player by turning a block near them, normally three
 * blocks below, into an oak sign with prefilled text and opening its editor. requestNumberInput
 * saves the block's state and records a PendingInput under the player's UUID. That entry is
 * removed, and the saved state forced back, by a submitted edit, the 2400-tick timeout, quitting,
 * clear() or a new request. After a valid number reaches onValid, or after a bad value or a
 * timeout, the caller's reopen callback is scheduled if the player is still online.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Opens a sign-edit prompt for numeric input.
 * The temporary sign is placed below the player and restored on every completion path.
 */
public final class SignInputManager implements Listener {
    /**
     * Shown on the sign's second line to separate the quoted label from the editable value; only
     * line index 2 is parsed back.
     */
    private static final String SEPARATOR = "_______________";

    private final EventsEnhanced plugin;
    /**
     * Holds at most one prompt per player; an entry exists only while that player's temporary sign
     * is placed, and removing it marks the prompt as finished.
     */
    private final Map<UUID, PendingInput> pending = new HashMap<>();

    private static final class PendingInput {
        private final Location location;
        private final BlockState original;
        private final Consumer<Integer> onValid;
        private final Runnable reopen;
        /**
         * Assigned after construction, once the delayed task exists; onSignChange cancels it so a
         * submitted prompt is not also timed out.
         */
        private SchedulerBridge.Task timeout;

        private PendingInput(Location location, BlockState original, Consumer<Integer> onValid, Runnable reopen) {
            this.location = location;
            this.original = original;
            this.onValid = onValid;
            this.reopen = reopen;
        }
    }

    public SignInputManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void requestNumberInput(Player player, String label, Number current,
                                   Consumer<Integer> onValid, Runnable reopen) {
        // Any earlier prompt is restored first, so its block comes back before a new location is
        // chosen and its entry is never overwritten unrestored.
        restore(player.getUniqueId());
        Location location = utilityLocation(player);
        Block block = location.getBlock();
        // Captured before the type change; this snapshot is what every completion path writes
        // back.
        BlockState original = block.getState();
        block.setType(Material.OAK_SIGN, false);
        BlockState state = block.getState();
        // If the placed block has no sign state, the original is put back at once and the caller's
        // menu reopens instead of waiting for input.
        if (!(state instanceof Sign sign)) {
            restoreBlock(block, original);
            Msg.send(player, plugin.prefix() + "&cSign input is unavailable on this server.");
            SchedulerBridge.runAtEntity(plugin, player, reopen);
            return;
        }
        sign.line(0, Component.text("\"" + label + "\""));
        sign.line(1, Component.text(SEPARATOR));
        // The current value is truncated to int, e.g. 2.9 shows as 2.
        sign.line(2, Component.text(String.valueOf(current.intValue())));
        sign.line(3, Component.text(""));
        sign.update(false, false);

        PendingInput input = new PendingInput(location, original, onValid, reopen);
        // Registered before the editor opens, so the change event always finds the entry.
        pending.put(player.getUniqueId(), input);
        player.closeInventory();
        player.openSign(sign);
        // 2400 ticks is two minutes at 20 ticks per second; the identity check makes a stale
        // timeout do nothing once the entry was removed or replaced by a newer prompt.
        input.timeout = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            if (pending.remove(player.getUniqueId()) == input) {
                restoreBlock(location.getBlock(), original);
                reopen(player, reopen);
            }
        }, 2400L);
    }

    public boolean isPending(Player player) {
        return pending.containsKey(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSignChange(SignChangeEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PendingInput input = pending.get(uuid);
        // Edits of any other sign, or by players with no prompt, pass through untouched.
        if (input == null || !input.location.equals(event.getBlock().getLocation())) return;

        // Cancelled at LOWEST priority so the typed text is not applied, and the entry is removed
        // before the block is restored.
        event.setCancelled(true);
        pending.remove(uuid);
        if (input.timeout != null) input.timeout.cancel();
        restoreBlock(event.getBlock(), input.original);
        // Only line index 2 is read: " 15 " trims to 15, while blank text, "1.5" or a value beyond
        // int range fails parsing.
        String raw = event.getLine(2) == null ? "" : event.getLine(2).trim();
        final int parsed;
        try {
            parsed = Integer.parseInt(raw);
        } catch (NumberFormatException ex) {
            Msg.sendComponent(event.getPlayer(), Msg.component(plugin.prefix()
                    + "&cThat's not a valid whole number — value unchanged."));
            reopen(event.getPlayer(), input.reopen);
            return;
        }
        // Zero is accepted; both rejection paths skip onValid but still reopen the caller's menu.
        if (parsed < 0) {
            Msg.sendComponent(event.getPlayer(), Msg.component(plugin.prefix()
                    + "&cValue cannot be negative — value unchanged."));
            reopen(event.getPlayer(), input.reopen);
            return;
        }
        input.onValid.accept(parsed);
        reopen(event.getPlayer(), input.reopen);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        restore(event.getPlayer().getUniqueId());
    }

    public void clear() {
        // Keys are copied to an array first because restore removes from the map during the loop.
        for (UUID uuid : pending.keySet().toArray(new UUID[0])) restore(uuid);
    }

    private void reopen(Player player, Runnable reopen) {
        // Scheduled on the player's thread rather than run inline, and skipped if the player has
        // left by then.
        SchedulerBridge.runAtEntity(plugin, player, () -> {
            if (player.isOnline()) reopen.run();
        });
    }

    private void restore(UUID uuid) {
        PendingInput input = pending.remove(uuid);
        if (input == null) return;
        restoreBlock(input.location.getBlock(), input.original);
    }

    private static void restoreBlock(Block block, BlockState original) {
        // The saved state is forced back, so type, data and a container's contents all return.
        original.update(true, false);
    }

    private Location utilityLocation(Player player) {
        Location loc = player.getLocation().clone();
        // Y is three below the player, clamped to [minHeight + 1, maxHeight - 2]: standing at y=64
        // gives 61; with minHeight 0, standing at y=2 gives max(1, -1) = 1.
        loc.setY(Math.max(player.getWorld().getMinHeight() + 1,
                Math.min(loc.getBlockY() - 3, player.getWorld().getMaxHeight() - 2)));
        Location location = new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        Chunk chunk = location.getChunk();
        // Loaded when needed so the following getBlock and setType act on a loaded chunk.
        if (!chunk.isLoaded()) chunk.load();
        return location;
    }
}
