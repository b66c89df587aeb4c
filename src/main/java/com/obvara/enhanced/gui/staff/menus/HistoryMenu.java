/*
 * Shows one player's punishment records from the PunishmentManager, 45 per page in the top five
 * rows. Previous and next arrows sit in slots 45 and 53, with back and close between them.
 * updateLive fetches the whole history again on every redraw, clamps the page to the new size,
 * fills the page's slots and clears any slot past the end. onClick uses the list and page kept
 * from the last redraw to decide whether paging is allowed, so the arrows only move when there is
 * a page to show.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.util.DurationParser;
import com.obvara.enhanced.util.ItemBuilder;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class HistoryMenu extends LiveGUI {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    private final OfflinePlayer target;
    /**
     * Zero-based page index. It persists across redraws and is clamped in updateLive when the
     * history shrinks.
     */
    private int page;
    /**
     * Starts as an empty list so the paging check in onClick has a list to measure even before the
     * first updateLive.
     */
    private List<PunishmentManager.PunishmentRecord> history = List.of();

    public HistoryMenu(EventsEnhanced plugin, Player staff, OfflinePlayer target) {
        super(staff, 54, "<dark_gray>History: " + displayName(target));
        this.target = target;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(48, ItemBuilder.back());
        inventory.setItem(50, ItemBuilder.close());
        inventory.setItem(45, new ItemBuilder(Material.ARROW).name("&ePrevious Page").build());
        inventory.setItem(53, new ItemBuilder(Material.ARROW).name("&eNext Page").build());
        updateLive();
    }

    @Override
    public void updateLive() {
        history = plugin.getPunishmentManager().getHistory(target.getUniqueId());
        // Last valid page index. For 46 records, (46 - 1) / 45 = 1, giving pages 0 and 1. For an
        // empty list, (0 - 1) / 45 truncates to 0 in Java and Math.max keeps it at 0.
        int maxPage = Math.max(0, (history.size() - 1) / 45);
        if (page > maxPage) page = maxPage;
        int start = page * 45;
        for (int slot = 0; slot < 45; slot++) {
            int index = start + slot;
            if (index >= history.size()) {
                // Slots past the last record are cleared so items from a previous, longer page do
                // not stay behind.
                inventory.setItem(slot, null);
                continue;
            }
            PunishmentManager.PunishmentRecord record = history.get(index);
            boolean active = plugin.getPunishmentManager().isActive(record);
            inventory.setItem(slot, new ItemBuilder(material(record))
                    .name("&e" + record.type().name())
                    .lore("&7Reason: &f" + record.reason(),
                            "&7Actor: &f" + record.actor(),
                            "&7Created: &f" + DATE_FORMAT.format(Instant.ofEpochMilli(record.created())),
                            "&7Expires: &f" + DurationParser.format(record.expires()),
                            "&7Status: " + (active ? "&aActive" : "&8Inactive"))
                    .build());
        }
        inventory.setItem(45, new ItemBuilder(Material.ARROW).name("&ePrevious Page")
                .lore(page > 0 ? "&7Click to go back." : "&8No previous page.").build());
        // Next is offered only when records remain after this page. On page 0 with exactly 45
        // records, 45 < 45 is false, so there is no second page.
        inventory.setItem(53, new ItemBuilder(Material.ARROW).name("&eNext Page")
                .lore((page + 1) * 45 < history.size() ? "&7Click to continue." : "&8No next page.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 48) new PlayerProfileMenu(plugin, player, target).open();
        else if (slot == 50) player.closeInventory();
        else if (slot == 45 && page > 0) {
            page--;
            updateLive();
        } else if (slot == 53 && (page + 1) * 45 < history.size()) {
            page++;
            updateLive();
        }
    }

    /**
     * Picks the icon for each punishment type. The switch expression has no default, so any new
     * constant added to the type enum needs a case here for this to compile.
     */
    private static Material material(PunishmentManager.PunishmentRecord record) {
        return switch (record.type()) {
            case BAN, TEMPBAN -> Material.IRON_SWORD;
            case MUTE, TEMPMUTE -> Material.PAPER;
            case WARN -> Material.WRITABLE_BOOK;
            case KICK -> Material.BARRIER;
        };
    }

    /**
     * Falls back to the UUID text when no name is known for the player; only used for the menu
     * title.
     */
    private static String displayName(OfflinePlayer target) {
        return target.getName() == null ? target.getUniqueId().toString() : target.getName();
    }
}
