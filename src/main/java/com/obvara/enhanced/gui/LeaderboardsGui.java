/*
 * Shows a 54-slot leaderboard menu with four tab buttons, where the selected tab decides which
 * top-10 list from the StatsManager fills the rows below as player heads. open() draws the menu,
 * shows it to the player and registers this instance with the GuiManager. A click on a tab changes
 * the tab field and redraws the same inventory without reopening it. A click on the back slot
 * returns to the main menu. Stats are fetched again on every draw, so each tab switch shows
 * current values.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.managers.StatsManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class LeaderboardsGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;
    /**
     * Selected tab: 0 kills, 1 deaths, 2 playtime, and any other value wins. It starts at 0, so
     * the first view is kills.
     */
    private int tab;

    public LeaderboardsGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv = Msg.createInventory(null, 54, "&8&lSMP Essentials CORE &7| &bLeaderboards");
    }

    public void open() {
        render();
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    private void render() {
        // Filling every slot first also wipes heads left by the previous tab when the new list is
        // shorter.
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, ItemBuilder.filler());
        }

        inv.setItem(4, new ItemBuilder(Material.NETHER_STAR)
                .name("&b&lLeaderboards")
                .lore("&7Refreshes whenever opened.")
                .build());

        // The active tab's button name is bold green and the others are white.
        inv.setItem(20, new ItemBuilder(Material.IRON_SWORD)
                .name((tab == 0 ? "&a&l" : "&f") + "Kills")
                .lore("&7Top players by kills.")
                .build());
        inv.setItem(22, new ItemBuilder(Material.SKELETON_SKULL)
                .name((tab == 1 ? "&a&l" : "&f") + "Deaths")
                .lore("&7Top players by deaths.")
                .build());
        inv.setItem(24, new ItemBuilder(Material.CLOCK)
                .name((tab == 2 ? "&a&l" : "&f") + "Playtime")
                .lore("&7Top players by playtime.")
                .build());
        inv.setItem(26, new ItemBuilder(Material.GOLD_INGOT)
                .name((tab == 3 ? "&a&l" : "&f") + "Crown Wins")
                .lore("&7Top players by Crown Event wins.")
                .build());

        // Any tab value other than 0–2 falls through to the wins list.
        List<StatsManager.LeaderboardEntry> entries = tab == 0 ? plugin.getStatsManager().getTopKills(10)
                : tab == 1 ? plugin.getStatsManager().getTopDeaths(10)
                : tab == 2 ? plugin.getStatsManager().getTopPlaytime(10)
                : plugin.getStatsManager().getTopWins(10);

        // Entry i goes to slot 28 + i, so a full list of 10 uses slots 28–37. For example, the
        // first entry lands in slot 28 as "#1". A shorter list leaves the remaining slots as
        // filler.
        for (int i = 0; i < entries.size(); i++) {
            StatsManager.LeaderboardEntry entry = entries.get(i);
            OfflinePlayer target = Bukkit.getOfflinePlayer(entry.uuid());
            // Only playtime is passed through formatPlaytime. The other stats show the raw number.
            String value = tab == 2 ? StatsManager.formatPlaytime(entry.value()) : String.valueOf(entry.value());
            String label = tab == 0 ? "Kills" : tab == 1 ? "Deaths" : tab == 2 ? "Playtime" : "Crown Wins";
            inv.setItem(28 + i, new ItemBuilder(Material.PLAYER_HEAD)
                    .skull(target)
                    .name("&e#" + (i + 1) + " &f" + entry.name())
                    .lore("&7" + label + ": &b" + value)
                    .build());
        }

        inv.setItem(49, ItemBuilder.back());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // Only these four slots are tabs. Each maps in order to tab 0–3, and the inventory is
        // redrawn in place.
        if (slot == 20 || slot == 22 || slot == 24 || slot == 26) {
            tab = slot == 20 ? 0 : slot == 22 ? 1 : slot == 24 ? 2 : 3;
            render();
            return;
        }
        if (slot == 49) {
            plugin.getGuiManager().openMainMenu(player);
        }
    }
}
