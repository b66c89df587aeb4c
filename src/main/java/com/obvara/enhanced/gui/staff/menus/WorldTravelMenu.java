/*
 * Builds a 27-slot staff menu that links to the world and travel settings screens. renderInitial
 * draws the frame of filler and navigation items and then calls updateLive, which draws the seven
 * buttons in the middle row. onClick cancels every click and maps raw slots 10 to 16 to a new
 * settings menu for the same player. Slot 18 goes back to the main staff menu, and slot 26 closes
 * the inventory.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * World &amp; Travel tab. Hub for the home, spawn, lobby, RTP, TPA, End Portal and team settings.
 */
public final class WorldTravelMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public WorldTravelMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > World & Travel");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // The top row (0-8) and bottom row (18-26) are filler, and slots 9 and 17 at the ends of
        // the middle row stay empty.
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        // Back and close are set after the filler loop so they overwrite slots 18 and 26; swapping
        // the order would hide them.
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        inventory.setItem(10, new ItemBuilder(Material.RED_BED).name("&eHome Settings").lore("&7Click to open.").build());
        inventory.setItem(11, new ItemBuilder(Material.BEACON).name("&eSpawn Settings").lore("&7Click to open.").build());
        inventory.setItem(12, new ItemBuilder(Material.GRASS_BLOCK).name("&eLobby Settings").lore("&7Click to open.").build());
        inventory.setItem(13, new ItemBuilder(Material.ENDER_PEARL).name("&eRTP Settings").lore("&7Click to open.").build());
        inventory.setItem(14, new ItemBuilder(Material.COMPASS).name("&eTPA Settings").lore("&7Click to open.").build());
        inventory.setItem(15, new ItemBuilder(Material.ENDER_EYE).name("&5End Portal").lore("&7Click to open.").build());
        inventory.setItem(16, new ItemBuilder(Material.RED_BANNER).name("&bTeam Settings").lore("&7Click to open.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelled before the switch, so items stay put even on slots that have no action.
        event.setCancelled(true);
        // Raw slots number the menu first, so a click in the player's own inventory (raw slot 27
        // or higher) falls to the default and does nothing.
        switch (event.getRawSlot()) {
            case 10 -> new HomeManagerMenu(plugin, player).open();
            case 11 -> new SpawnManagerMenu(plugin, player).open();
            case 12 -> new LobbySettingsMenu(plugin, player).open();
            case 13 -> new RtpManagerMenu(plugin, player).open();
            case 14 -> new TpaManagerMenu(plugin, player).open();
            case 15 -> new PortalManagerMenu(plugin, player).open();
            case 16 -> new TeamSettingsMenu(plugin, player).open();
            // Each button builds a new menu object and opens it, so this menu is not reused.
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
            default -> { /* ignore */ }
        }
    }
}
