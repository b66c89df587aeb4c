/*
 * Shows leaderboard data from the stats manager in a 54-slot staff menu. It displays the top entry
 * for kills, deaths, wins and playtime, a count of tracked players, and the top ten by kills.
 * renderInitial draws the border and buttons once. updateLive, which also runs from the refresh
 * button, rebuilds the data slots from fresh stats manager calls.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.managers.StatsManager;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class DataBrowserMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public DataBrowserMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Staff OS > Data Browser");
        this.plugin = plugin;
    }

    @Override public void renderInitial() {
        // Fills the top row, row 4 and the left and right edges of rows 1 to 3, leaving slots 10
        // to 16 and 19 to 25 for live data.
        for (int i=0;i<=8;i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i=36;i<=44;i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(9,  ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.filler());
        inventory.setItem(26, ItemBuilder.filler());
        inventory.setItem(27, ItemBuilder.filler());
        inventory.setItem(35, ItemBuilder.filler());
        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(47, new ItemBuilder(Material.COMPASS).name("&eRefresh").lore("&7Reload the leaderboard data.").build());
        inventory.setItem(53, ItemBuilder.close());
        updateLive();
    }

    /**
     * The player count asks for the kills list with no real limit and counts its rows, so it
     * equals the number of entries that list returns.
     */
    @Override public void updateLive() {
        StatsManager sm = plugin.getStatsManager();

        // Top-line leaders
        inventory.setItem(10, new ItemBuilder(Material.DIAMOND_SWORD).name("&c#1 Kills").lore("&f" + sm.getTopKillsDisplay()).build());
        inventory.setItem(11, new ItemBuilder(Material.SKELETON_SKULL).name("&7#1 Deaths").lore("&f" + sm.getTopDeathsDisplay()).build());
        inventory.setItem(12, new ItemBuilder(Material.NETHER_STAR).name("&6#1 Event Wins").lore("&f" + sm.getTopWinsDisplay()).build());
        inventory.setItem(13, new ItemBuilder(Material.CLOCK).name("&e#1 Playtime").lore("&f" + sm.getTopPlaytimeDisplay()).build());

        // Total player count
        inventory.setItem(14, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&ePlayers Tracked")
                .lore("&7Total entries in leaderboard.yml.",
                        "&f" + sm.getTopKillsList(Integer.MAX_VALUE).size() + " players").build());

        // Each row is read by index as name, kills, deaths, wins and playtime, the order the lore
        // lines below use; if the list is shorter than ten, the remaining slots are cleared.
        List<String[]> top = sm.getTopKillsList(10);
        for (int i = 0; i < 10; i++) {
            // Ten rows go in slots 19 to 28, running across the row-3 border filler slots 26 and
            // 27, which get overwritten here or refilled below.
            int slot = 19 + i;
            if (i < top.size()) {
                String[] row = top.get(i);
                // Built from the raw kill and death strings, for example "12K / 4D", not from a
                // computed ratio.
                String kd = row[1] + "K / " + row[2] + "D";
                inventory.setItem(slot, new ItemBuilder(Material.PLAYER_HEAD)
                        .name("&f#" + (i + 1) + " " + row[0])
                        .lore("&7Kills: &e" + row[1],
                                "&7Deaths: &c" + row[2],
                                "&7Wins: &6" + row[3],
                                "&7Playtime: &b" + row[4],
                                "&8K/D: " + kd).build());
            } else {
                // Clears slots left over from a longer previous list; border slots get their
                // filler back.
                inventory.setItem(slot, slot == 26 || slot == 27 ? ItemBuilder.filler() : null);
            }
        }
    }

    @Override public void onClick(InventoryClickEvent e) {
        e.setCancelled(true);
        int slot = e.getRawSlot();
        switch (slot) {
            case 45 -> new MainStaffMenu(plugin, player).open();
            // Refresh calls saveToDisk on the stats manager and then redraws, so the icons are
            // rebuilt after that write.
            case 47 -> { plugin.getStatsManager().saveToDisk(); updateLive(); }
            case 53 -> player.closeInventory();
        }
    }
}
