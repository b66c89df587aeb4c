/*
 * Lists a target player's stored notes, newest first, as paper items in the top five rows. The
 * bottom row holds back, add, clear-all, a header head and close. Notes come from the plugin's
 * notes manager, keyed by the target's UUID. Adding goes through chat input and reopens a fresh
 * menu, while clearing wipes the list and redraws in place.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Notes viewer for a specific player.
 * Each note is a paper item in the inventory.
 * Clicking "Add Note" opens chat input.
 */
public class NotesMenu extends LiveGUI {

    private final EventsEnhanced plugin;
    private final OfflinePlayer target;

    public NotesMenu(EventsEnhanced plugin, Player player, OfflinePlayer target) {
        // Offline targets may have no stored name, so the title falls back to Unknown.
        super(player, 54, "<dark_gray>Notes: " + (target.getName() != null ? target.getName() : "Unknown"));
        this.plugin = plugin;
        this.target = target;
    }

    /**
     * Only the fixed bottom-row buttons are set here; everything that depends on the note list is
     * drawn by updateLive.
     */
    @Override
    public void renderInitial() {
        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(49, new ItemBuilder(Material.WRITABLE_BOOK)
                .name("&a&lAdd Note")
                .lore("&7Click to type a note in chat.", "&7Notes are timestamped and attributed to you.")
                .build());
        inventory.setItem(51, new ItemBuilder(Material.TNT)
                .name("&c&lClear All Notes")
                .lore("&7Permanently deletes all notes for this player.", "&cRight-click to confirm.")
                .build());
        inventory.setItem(53, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Clear note slots (rows 0-4)
        for (int i = 0; i < 45; i++) inventory.setItem(i, null);

        List<String> notes = plugin.getPlayerNotesManager().getNotes(target.getUniqueId());
        // At most 45 notes fit. With 50 notes, slots 0 to 44 show notes #50 down to #6, and the
        // oldest five are hidden.
        for (int i = 0; i < Math.min(notes.size(), 45); i++) {
            String note = notes.get(notes.size() - 1 - i); // Newest first
            // Numbering counts from the oldest note as #1, so slot 0 carries the highest number.
            int noteNumber = notes.size() - i;
            inventory.setItem(i, new ItemBuilder(Material.PAPER)
                    .name("&7Note #" + noteNumber)
                    .lore(splitLore(note))
                    .build());
        }

        // Slot 22 sits in the middle of the emptied note area, and the placeholder appears only
        // when no notes exist.
        if (notes.isEmpty()) {
            inventory.setItem(22, new ItemBuilder(Material.GRAY_DYE)
                    .name("&7No notes yet.")
                    .lore("&8Use the Add Note button below.")
                    .build());
        }

        // Update header, in the controls row so it covers no note
        inventory.setItem(47, new ItemBuilder(Material.PLAYER_HEAD).skull(target)
                .name("&f" + target.getName())
                .lore("&7Notes: &e" + notes.size())
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        e.setCancelled(true);
        int slot = e.getRawSlot();
        switch (slot) {
            case 45 -> new PlayerProfileMenu(plugin, player, target).open();
            // The callback builds a new NotesMenu rather than reusing this one, so the reopened
            // view reads the notes list again. Typing cancel in any letter case adds nothing.
            case 49 -> plugin.getChatInputManager().requestInput(player,
                    plugin.prefix() + "&eType your note for &f" + target.getName() + "&e:",
                    text -> {
                        if (text.equalsIgnoreCase("cancel")) {
                            new NotesMenu(plugin, player, target).open();
                            return;
                        }
                        plugin.getPlayerNotesManager().addNote(target.getUniqueId(), player.getName(), text);
                        Msg.send(player, plugin.prefix() + "&aNote added for &f" + target.getName() + "&a.");
                        new NotesMenu(plugin, player, target).open();
                    });
            case 51 -> {
                // A left click or any other click only prints a hint, so the destructive clear
                // takes a deliberate right-click.
                if (e.isRightClick()) {
                    plugin.getPlayerNotesManager().clearNotes(target.getUniqueId());
                    Msg.send(player, plugin.prefix() + "&cAll notes cleared for &f" + target.getName() + "&c.");
                    updateLive();
                } else {
                    Msg.send(player, plugin.prefix() + "&cRight-click this button to confirm clearing all notes.");
                }
            }
            case 53 -> player.closeInventory();
        }
    }

    /** Splits a long note string into multiple lore lines (50 chars each). */
    private String[] splitLore(String note) {
        // For example, a 120-character note becomes three lines of 50, 50 and 20 characters, each
        // prefixed with the grey colour code.
        if (note.length() <= 50) return new String[] { "&7" + note };
        ArrayList<String> lines = new ArrayList<>();
        lines.add("&7" + note.substring(0, 50));
        String rest = note.substring(50);
        while (rest.length() > 50) {
            lines.add("&7" + rest.substring(0, 50));
            rest = rest.substring(50);
        }
        if (!rest.isEmpty()) lines.add("&7" + rest);
        return lines.toArray(new String[0]);
    }
}
