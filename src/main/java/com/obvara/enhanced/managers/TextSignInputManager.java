/*
 * Collects one line of text from a player by placing a temporary oak sign a few blocks below them,
 * opening its editor, and then putting the original block back. request saves the block state,
 * writes a quoted label, a separator and the current value, and records one Pending entry per
 * player. onSignChange reads the third line, passes a non-blank value to the callback, restores
 * the block and runs the reopen action. The 2400-tick timeout, quitting, and clear() also restore
 * the block.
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

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Reusable virtual sign prompt for text input. */
public final class TextSignInputManager implements Listener {

    private static final String SEPARATOR = "_______________";

    private final EventsEnhanced plugin;
    /**
     * At most one prompt per player; request clears any previous prompt first.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    public TextSignInputManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void request(Player player, String label, String current, Consumer<String> onValid, Runnable reopen) {
        // Ends an earlier prompt first, so its block is restored before a new one is placed.
        clear(player.getUniqueId());
        Location location = utilityLocation(player);
        Block block = location.getBlock();
        // Captured before the block is replaced; this is the state that restore puts back.
        BlockState original = block.getState();
        block.setType(Material.OAK_SIGN, false);
        // If the block did not become a sign, the original is put back and the caller's screen is
        // reopened.
        if (!(block.getState() instanceof Sign sign)) {
            restore(block, original);
            Msg.send(player, plugin.prefix() + "&cSign input is unavailable on this server.");
            SchedulerBridge.runAtEntity(plugin, player, reopen);
            return;
        }
        String value = current == null ? "" : current.replace("\n", " ");
        // Newlines become spaces and the text is cut to 384 characters; a 400-character value
        // keeps its first 384.
        if (value.length() > 384) value = value.substring(0, 384);
        sign.line(0, Component.text("\"" + label + "\""));
        sign.line(1, Component.text(SEPARATOR));
        sign.line(2, Component.text(value));
        sign.line(3, Component.text(""));
        // Writes the lines without forcing and without physics.
        sign.update(false, false);
        Pending input = new Pending(location, original, onValid, reopen);
        pending.put(player.getUniqueId(), input);
        player.closeInventory();
        player.openSign(sign);
        // 2400 ticks is two minutes at 20 ticks per second. The identity check keeps a stale
        // timeout from touching a newer prompt for the same player.
        input.timeout = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            if (pending.remove(player.getUniqueId()) == input) {
                restore(location.getBlock(), original);
                reopen(player, reopen);
            }
        }, 2400L);
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        // A sign edit elsewhere leaves the pending prompt in place; only this prompt's sign takes it.
        Pending input = pending.get(event.getPlayer().getUniqueId());
        if (input == null || !input.location.equals(event.getBlock().getLocation())) return;
        pending.remove(event.getPlayer().getUniqueId());
        // Cancelling the event keeps the typed text off the sign, and the block is restored next.
        event.setCancelled(true);
        if (input.timeout != null) input.timeout.cancel();
        restore(event.getBlock(), input.original);
        // Only the third line is read, which is where the current value was placed; it is trimmed.
        String value = event.getLine(2) == null ? "" : event.getLine(2).trim();
        if (value.isBlank()) {
            Msg.sendComponent(event.getPlayer(), Msg.component(
                    plugin.prefix() + "&cValue cannot be blank — value unchanged."));
        } else {
            input.onValid.accept(value);
        }
        // The reopen action runs whether or not the value was accepted.
        reopen(event.getPlayer(), input.reopen);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clear(event.getPlayer().getUniqueId());
    }

    public void clear() {
        // The keys are copied first, because clear(uuid) removes entries from the map.
        for (UUID uuid : pending.keySet().toArray(UUID[]::new)) clear(uuid);
    }

    private void clear(UUID uuid) {
        Pending input = pending.remove(uuid);
        if (input == null) return;
        if (input.timeout != null) input.timeout.cancel();
        restore(input.location.getBlock(), input.original);
    }

    private void reopen(Player player, Runnable action) {
        // Deferred to the player's scheduler, and skipped if the player went offline in the
        // meantime.
        SchedulerBridge.runAtEntity(plugin, player, () -> {
            if (player.isOnline()) action.run();
        });
    }

    private Location utilityLocation(Player player) {
        Location loc = player.getLocation().clone();
        // Three blocks below the feet, clamped to the world. Feet at 64 give 61; with a minimum
        // height of -64, feet at -63 would give -66, which is raised to -63.
        loc.setY(Math.max(player.getWorld().getMinHeight() + 1,
                Math.min(loc.getBlockY() - 3, player.getWorld().getMaxHeight() - 2)));
        // Whole-block coordinates with zero yaw and pitch, so this Location equals
        // event.getBlock().getLocation() in onSignChange.
        Location location = new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        Chunk chunk = location.getChunk();
        // Loads the chunk if needed so the block can be read and replaced.
        if (!chunk.isLoaded()) chunk.load();
        return location;
    }

    private static void restore(Block block, BlockState original) {
        // The saved state is forced back, so type, data and a container's contents all return.
        original.update(true, false);
    }

    /**
     * Holds what a prompt needs in order to finish or be undone. timeout is assigned after the
     * entry is stored, which is why each reader checks it for null.
     */
    private static final class Pending {
        private final Location location;
        private final BlockState original;
        private final Consumer<String> onValid;
        private final Runnable reopen;
        private SchedulerBridge.Task timeout;

        private Pending(Location location, BlockState original, Consumer<String> onValid, Runnable reopen) {
            this.location = location;
            this.original = original;
            this.onValid = onValid;
            this.reopen = reopen;
        }
    }
}
