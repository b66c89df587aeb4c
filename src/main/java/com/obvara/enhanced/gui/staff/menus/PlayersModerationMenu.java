/*
 * Draws a three-row staff tab with buttons to the player manager, the punishment overview and the
 * reports list, and routes clicks on them by raw slot. renderInitial frames the top and bottom
 * rows, then calls updateLive, which redraws the three buttons with the current open-report count.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Players &amp; Moderation tab. Sub-categories for managing and punishing.
 */
public final class PlayersModerationMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public PlayersModerationMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Players & Moderation");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        // Set after the filler loop, so the back and close buttons replace the corner fillers at
        // 18 and 26.
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        int openReports = plugin.getReportManager().getOpenCount();
        inventory.setItem(10, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&aPlayer Manager")
                .lore("&7Browse, search, and manage players.", "&7Click to open.")
                .build());
        inventory.setItem(11, new ItemBuilder(Material.ANVIL)
                .name("&cPunishments")
                .lore("&7View active bans, mutes, warnings, and kicks.", "&7Click to open.")
                .build());
        // The report count reads in the singular only for exactly one: "1 open report", but "0
        // open reports".
        inventory.setItem(12, new ItemBuilder(Material.PAPER)
                .name("&eReports")
                .lore("&7" + openReports + " open report" + (openReports == 1 ? "" : "s") + ".",
                      "&7Click to view all reports.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling keeps the buttons in place; slots not listed fall through to the empty
        // default.
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 10 -> new PlayerManagerMenu(plugin, player).open();
            case 11 -> new PunishmentsOverviewMenu(plugin, player).open();
            case 12 -> new ReportsMenu(plugin, player).open();
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
            default -> { /* ignore */ }
        }
    }
}
