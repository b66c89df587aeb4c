/*
 * Draws a 27-slot menu with filler top and bottom rows and two links in the middle row: the data
 * browser and the recipe manager. renderInitial lays the frame and calls updateLive, which draws
 * the links. The recipe link appears only for players holding ee.recipes.admin. onClick checks
 * that permission again before opening RecipeListMenu, so slot 11 does nothing for other players.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * The <b>Features</b> tab: links to the data browser and the recipe manager.
 */
public final class IntegrationsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public IntegrationsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Features");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Top and bottom rows are filler; back and close sit in the bottom corners.
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        // Placed after the bottom-row filler so these two replace it in the corners.
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        inventory.setItem(10, new ItemBuilder(Material.COMPARATOR)
                .name("&eData Browser")
                .lore("&7Leaderboards: kills, deaths, wins,",
                        "&7playtime. Powered by StatsManager.",
                        "&7Click to open.")
                .build());

        // The recipe manager button is hidden for anyone without ee.recipes.admin.
        if (player.hasPermission("ee.recipes.admin")) {
            inventory.setItem(11, new ItemBuilder(Material.CRAFTING_TABLE)
                    .name("&6Recipe Manager")
                    .lore("&7Create, edit, and remove custom",
                            "&7crafting recipes.",
                            "&7Click to open.")
                    .build());
        } else {
            // Filler keeps slot 11 from looking empty. The click handler's own permission check
            // decides whether the slot does anything.
            inventory.setItem(11, ItemBuilder.filler());
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 10 -> new DataBrowserMenu(plugin, player).open();
            // Checked again at click time, so the permission decides the action whatever item slot
            // 11 currently shows.
            case 11 -> { if (player.hasPermission("ee.recipes.admin")) new RecipeListMenu(plugin, player).open(); }
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
        }
    }
}
