/*
 * Lists up to 36 ranks for editing. updateLive draws them in RankManager order; a plain click
 * opens RankEditMenu for that rank id, and a shift-click deletes the rank and redraws. Slot 49
 * asks for a new rank ID through the book input manager and hands it to RankManager.create, with a
 * callback that opens a fresh list. Slot 45 goes back to TabManagerMenu and slot 53 closes.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.RankManager;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class RanksManagerMenu extends LiveGUI {
    private final EventsEnhanced plugin;
    public RanksManagerMenu(EventsEnhanced plugin, Player player) { super(player, 54, "<dark_gray>Tab > Manage Ranks"); this.plugin = plugin; }
    /**
     * Static buttons are placed once. The rank grid in slots 0 to 35 is left to updateLive, so a
     * delete can redraw just that grid.
     */
    @Override public void renderInitial() { inventory.setItem(45, ItemBuilder.back()); inventory.setItem(49, new ItemBuilder(Material.NAME_TAG).name("&a&lAdd Rank").lore("&7Click to type a new rank ID.").build()); inventory.setItem(53, ItemBuilder.close()); updateLive(); }
    @Override public void updateLive() {
        List<RankManager.Rank> ranks = plugin.getRankManager().getRanks();
        for (int i = 0; i < 36; i++) {
            // Unused slots up to 35 get filler, which also clears the slot of a rank that was just
            // deleted and shifts the rest down one.
            if (i >= ranks.size()) { inventory.setItem(i, ItemBuilder.filler()); continue; } RankManager.Rank rank = ranks.get(i);
            inventory.setItem(i, new ItemBuilder(Material.NAME_TAG).name(rank.displayName())
                    .lore("&7ID: &f" + rank.id(), "&7Prefix: &f" + rank.prefix(), "&7Suffix: &f" + rank.suffix(), "&7Weight: &e" + rank.weight(), "&7Click to edit.", "&8Shift-click to delete.").build());
        }
    }
    @Override public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot(); if (slot == 45) { new TabManagerMenu(plugin, player).open(); return; } if (slot == 53) { player.closeInventory(); return; }
        if (slot == 49) { plugin.getBookInputManager().request(player, "New rank ID", "", value -> plugin.getRankManager().create(value), () -> new RanksManagerMenu(plugin, player).open()); return; }
        // The slot is read against the list as it is now, so it matches the order that updateLive
        // drew; only the 36 drawn slots count.
        List<RankManager.Rank> ranks = plugin.getRankManager().getRanks(); if (slot < 0 || slot >= ranks.size() || slot >= 36) return;
        RankManager.Rank rank = ranks.get(slot); if (event.isShiftClick()) { plugin.getRankManager().delete(rank.id()); updateLive(); } else new RankEditMenu(plugin, player, rank.id()).open();
    }
}
