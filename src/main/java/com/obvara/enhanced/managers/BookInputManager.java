/*
 * Collects free text from a player by putting a writable book, prefilled with the current value,
 * into their held slot and waiting for them to edit it. Each pending request is keyed by UUID and
 * holds the displaced item, its slot, the callbacks and a timeout task. Whichever of edit,
 * timeout, quit or clear comes first removes the entry and puts the original item back. A
 * non-blank edit passes its text to onValid, and after an edit or a timeout the reopen callback
 * runs on the player's scheduler if they are still online.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public final class BookInputManager implements Listener {
    /**
     * Prefilled text is cut into pages of at most this many characters.
     */
    private static final int MAX_PAGE_LENGTH = 255;
    /**
     * 600 ticks is 30 seconds at the standard 20 ticks per second.
     */
    private static final long TIMEOUT_TICKS = 600L;

    private final EventsEnhanced plugin;
    private final Map<UUID, Pending> pending = new HashMap<>();

    public BookInputManager(EventsEnhanced plugin) { this.plugin = plugin; }

    public void request(Player player, String label, String current, Consumer<String> onValid, Runnable reopen) {
        // Ends any earlier request for this player and restores its item first, so the slot read
        // below holds the real item, not an older prompt book.
        clear(player.getUniqueId());
        int hand = player.getInventory().getHeldItemSlot();
        ItemStack original = player.getInventory().getItem(hand);

        ItemStack book = new ItemStack(Material.WRITABLE_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        meta.setPages(paginate(current == null ? "" : current));
        book.setItemMeta(meta);
        player.getInventory().setItem(hand, book);

        Pending input = new Pending(original, hand, onValid, reopen);
        pending.put(player.getUniqueId(), input);
        player.closeInventory();
        Msg.send(player, plugin.prefix() + "&eEditing: &f" + label
                + " &7— a book was placed in your hand. &fRight-click it&7 to open, write your value, then click &fDone&7. If this is a one-line value, don't press Enter.");
        // Acts only if the map still holds this exact request; a newer request, an edit or a clear
        // that already removed it makes the timeout do nothing.
        input.timeout = SchedulerBridge.runAtEntityDelayed(plugin, player, () -> {
            if (pending.remove(player.getUniqueId()) == input) {
                restoreHand(player, input);
                reopen(player, reopen);
            }
        }, TIMEOUT_TICKS);
    }

    @EventHandler
    public void onEditBook(PlayerEditBookEvent event) {
        // Removing before anything else means a repeated edit event for the same request finds
        // nothing and is ignored.
        Pending input = pending.remove(event.getPlayer().getUniqueId());
        if (input == null) return;
        if (input.timeout != null) input.timeout.cancel();

        // Pages are joined with a newline between each and the result is trimmed, so text made
        // only of whitespace counts as blank.
        String joined = String.join("\n", event.getNewBookMeta().getPages()).trim();
        restoreHand(event.getPlayer(), input);
        if (joined.isBlank()) {
            Msg.sendComponent(event.getPlayer(), Msg.component(plugin.prefix() + "&cValue cannot be blank — value unchanged."));
        } else {
            input.onValid.accept(joined);
        }
        reopen(event.getPlayer(), input.reopen);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { clear(event.getPlayer().getUniqueId()); }

    public void clear() {
        // Copies the keys to an array because clear(uuid) removes entries while the loop runs.
        for (UUID uuid : pending.keySet().toArray(new UUID[0])) clear(uuid);
    }

    private void clear(UUID uuid) {
        Pending input = pending.remove(uuid);
        if (input == null) return;
        if (input.timeout != null) input.timeout.cancel();
        // Nothing is restored for a player who is no longer online.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) restoreHand(player, input);
    }

    private void restoreHand(Player player, Pending input) {
        // The original goes where the prompt's book is now, as the player may have moved it; if
        // no book is left, it is added to the inventory so nothing in its old slot is overwritten.
        ItemStack held = player.getInventory().getItem(input.hand);
        // If the player moved the book from slot 2 to slot 5, slot 2 is no longer a writable book,
        // so first() returns slot 5, the first slot holding any writable book.
        int slot = held != null && held.getType() == Material.WRITABLE_BOOK
                ? input.hand : player.getInventory().first(Material.WRITABLE_BOOK);
        if (slot >= 0) player.getInventory().setItem(slot, input.original);
        else if (input.original != null) player.getInventory().addItem(input.original);
    }
    private void reopen(Player player, Runnable action) {
        SchedulerBridge.runAtEntity(plugin, player, () -> {
            // Checked again inside the task because the player may leave before it runs.
            if (player.isOnline()) action.run();
        });
    }

    private static List<String> paginate(String text) {
        List<String> pages = new ArrayList<>();
        if (text.isEmpty()) {
            pages.add("");
            return pages;
        }
        // A 600-character value gives pages of 255, 255 and 90 characters; an empty one gets a
        // single empty page above.
        for (int i = 0; i < text.length(); i += MAX_PAGE_LENGTH) {
            pages.add(text.substring(i, Math.min(text.length(), i + MAX_PAGE_LENGTH)));
        }
        return pages;
    }

    private static final class Pending {
        private final ItemStack original;
        private final int hand;
        private final Consumer<String> onValid;
        private final Runnable reopen;
        /**
         * Set after construction, once the timeout is scheduled; cancelled when the request ends
         * by edit or clear.
         */
        private SchedulerBridge.Task timeout;

        private Pending(ItemStack original, int hand, Consumer<String> onValid, Runnable reopen) {
            this.original = original; this.hand = hand; this.onValid = onValid; this.reopen = reopen;
        }
    }
}
