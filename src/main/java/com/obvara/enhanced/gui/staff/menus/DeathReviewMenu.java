/*
 * Lists up to five recorded deaths of one player as skull icons in a 27-slot staff menu and starts
 * a replay when one is clicked. renderInitial draws the top and bottom filler rows and the back
 * and close buttons, then calls updateLive. updateLive fetches the recordings from the death
 * review manager and caches them in a field. onClick reads that cached list, so the recording
 * behind each slot matches what was last drawn.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.DeathReviewManager;
import com.obvara.enhanced.util.ItemBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class DeathReviewMenu extends LiveGUI {

    /**
     * Formats death times in the server's default zone as an abbreviated month, the day, and
     * 24-hour time with seconds; no year is shown.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("MMM d, HH:mm:ss").withZone(ZoneId.systemDefault());

    // Fixed slot layout: one slot per recording, up to five.
    private static final int[] SLOTS = {11, 12, 13, 14, 15};

    private final EventsEnhanced plugin;
    private final OfflinePlayer target;
    /**
     * Null until updateLive first runs, so renderInitial must run before any click is handled.
     */
    private List<DeathReviewManager.DeathRecording> recordings;

    public DeathReviewMenu(EventsEnhanced plugin, Player staff, OfflinePlayer target) {
        // Falls back to "Unknown" when the offline player has no cached name.
        super(staff, 27, "<dark_gray>Death Review: " + (target.getName() != null ? target.getName() : "Unknown"));
        this.plugin = plugin;
        this.target = target;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        recordings = plugin.getDeathReviewManager().getRecordings(target.getUniqueId());
        for (int i = 0; i < SLOTS.length; i++) {
            // Slots past the number of recordings are reset to filler, so a shorter list leaves no
            // stale skulls; recordings past the fifth are never shown.
            if (i >= recordings.size()) {
                inventory.setItem(SLOTS[i], ItemBuilder.filler());
                continue;
            }
            DeathReviewManager.DeathRecording rec = recordings.get(i);
            // The plural follows the path size: a size of 1 gives "1 recorded position." and a
            // size of 3 gives "3 recorded positions.".
            inventory.setItem(SLOTS[i], new ItemBuilder(Material.SKELETON_SKULL)
                    .name("&cDeath at &e" + FMT.format(Instant.ofEpochMilli(rec.deathTimestampMillis())))
                    .lore("&7" + rec.path().size() + " recorded position" + (rec.path().size() == 1 ? "" : "s") + ".",
                          "&7Click to replay the 30s before this death.",
                          "&7You'll be put into spectator mode and",
                          "&7walked through it on your own client.")
                    .build());
        }
        // Slot 13 is the middle skull slot, so with no recordings the barrier replaces the filler
        // just placed there.
        if (recordings.isEmpty()) {
            inventory.setItem(13, new ItemBuilder(Material.BARRIER)
                    .name("&7No recorded deaths")
                    .lore("&7Nothing recorded yet, or Death Review", "&7was disabled when this player died.")
                    .build());
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 18) {
            new PlayerProfileMenu(plugin, player, target).open();
            return;
        }
        if (slot == 26) {
            player.closeInventory();
            return;
        }

        for (int i = 0; i < SLOTS.length; i++) {
            // The size check makes clicks on filler slots past the list do nothing; the menu is
            // closed before the recording is passed to replay.
            if (SLOTS[i] == slot && i < recordings.size()) {
                player.closeInventory();
                plugin.getDeathReviewManager().replay(player, recordings.get(i));
                return;
            }
        }
    }
}
