/*
 * Hub menu for rank and tab-list tools. renderInitial frames the top and bottom rows with filler
 * and places back and close over the bottom corners. onClick routes slot 10 to the rank list, slot
 * 11 to the tab manager and slot 18 to the main staff menu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class RanksTabMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    public RanksTabMenu(EventsEnhanced plugin, Player player) { super(player, 27, "<dark_gray>Staff OS > Ranks & Tab List"); this.plugin = plugin; }
    @Override public void renderInitial() { for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler()); for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler()); inventory.setItem(18, ItemBuilder.back()); inventory.setItem(26, ItemBuilder.close()); updateLive(); }
    @Override public void updateLive() {
        inventory.setItem(10, new ItemBuilder(Material.NAME_TAG).name("&b&lRanks").lore("&7Create, edit, delete, and reorder", "&7native tab-list ranks.", "&7Click to open.").build());
        inventory.setItem(11, new ItemBuilder(Material.ARMOR_STAND).name("&bTab & Ranks").lore("&7Header, footer, links, colors,", "&7ping thresholds, and rank management.", "&7Click to open.").build());
    }
    /**
     * Cancels every click first, so no item in this menu can be taken out, whichever slot was hit.
     */
    @Override public void onClick(InventoryClickEvent event) { event.setCancelled(true); switch (event.getRawSlot()) { case 10 -> new RanksManagerMenu(plugin, player).open(); case 11 -> new TabManagerMenu(plugin, player).open(); case 18 -> new MainStaffMenu(plugin, player).open(); case 26 -> player.closeInventory(); default -> {} } }
}
