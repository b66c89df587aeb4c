/*
 * Lets a staff player pick a rank for a target who may be offline. updateLive lays out up to 36
 * ranks in RankManager's list order and highlights the one whose id equals the target's current
 * rank. A click on one of those slots assigns that rank, messages the staff player and returns to
 * the target's profile menu. Slot 45 goes back to that profile and slot 53 closes.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.RankManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class RankPickerMenu extends LiveGUI {
    private final EventsEnhanced plugin; private final OfflinePlayer target;
    public RankPickerMenu(EventsEnhanced plugin, Player player, OfflinePlayer target) { super(player, 54, "<dark_gray>Profile > Assign Rank"); this.plugin = plugin; this.target = target; }
    @Override public void renderInitial() { inventory.setItem(45, ItemBuilder.back()); inventory.setItem(53, ItemBuilder.close()); updateLive(); }
    @Override public void updateLive() {
        List<RankManager.Rank> ranks = plugin.getRankManager().getRanks(); RankManager.Rank current = plugin.getRankManager().getPlayerRank(target.getUniqueId());
        for (int i = 0; i < 36; i++) {
            // Slots past the last rank get filler, so with 3 ranks slots 3 to 35 are filler; ranks
            // beyond the 36th are not shown.
            if (i >= ranks.size()) { inventory.setItem(i, ItemBuilder.filler()); continue; } RankManager.Rank rank = ranks.get(i); boolean selected = rank.id().equals(current.id());
            inventory.setItem(i, new ItemBuilder(selected ? Material.LIME_DYE : Material.NAME_TAG).name((selected ? "&a&l" : "&f") + rank.displayName())
                    .lore("&7ID: &f" + rank.id(), "&7Prefix: &f" + rank.prefix(), "&7Weight: &e" + rank.weight(), selected ? "&aCurrently assigned." : "&7Click to assign.").build());
        }
    }
    @Override public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot(); if (slot == 45) { new PlayerProfileMenu(plugin, player, target).open(); return; } if (slot == 53) { player.closeInventory(); return; }
        // Rereads the list so the slot indexes the same order updateLive drew. Negative slots,
        // filler slots and slots from 36 on are ignored.
        List<RankManager.Rank> ranks = plugin.getRankManager().getRanks(); if (slot < 0 || slot >= ranks.size() || slot >= 36) return;
        RankManager.Rank rank = ranks.get(slot); plugin.getRankManager().assign(target.getUniqueId(), rank.id());
        Msg.send(player, plugin.prefix() + "&aAssigned &f" + rank.displayName() + " &ato &f" + target.getName() + "&a.");
        new PlayerProfileMenu(plugin, player, target).open();
    }
}
