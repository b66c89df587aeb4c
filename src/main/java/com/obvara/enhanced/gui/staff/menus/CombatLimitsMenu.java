/*
 * Staff tab acting as a hub: three icons open the combat tools, combat disabled items and limiters
 * menus, with back and close in the bottom row. Only the combat tools lore changes, showing on
 * each refresh whether the viewing player is combat tagged.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class CombatLimitsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public CombatLimitsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Combat & Limits");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int s = 0; s <= 8; s++) inventory.setItem(s, ItemBuilder.filler());
        for (int s = 18; s <= 26; s++) inventory.setItem(s, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        boolean tagged = plugin.getCombatManager().isTagged(player);
        inventory.setItem(10, new ItemBuilder(Material.DIAMOND_SWORD)
                .name("&cCombat Tools")
                .lore("&7Tag time and combat log action.",
                        tagged ? "&cYou are currently combat tagged." : "&7You are not in combat.",
                        "&7Click to open.")
                .build());

        inventory.setItem(11, new ItemBuilder(Material.ELYTRA)
                .name("&cCombat Disabled Items")
                .lore("&7Block item use and armor while tagged.", "&7Click to manage the list.")
                .build());

        inventory.setItem(12, new ItemBuilder(Material.POTION)
                .name("&dLimiters")
                .lore("&7Item cooldowns, carry limits,", "&7potion level caps, netherite crafting.",
                        "&7Click to open.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // All clicks are cancelled here, so nothing in either inventory can be moved while this
        // hub is open.
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 10 -> new CombatToolsMenu(plugin, player).open();
            // The new menu claims its own tab lock before this inventory is replaced. If another
            // staff member holds that lock, the player gets the in-use message and this hub stays
            // open.
            case 11 -> new CombatDisabledItemsMenu(plugin, player).open();
            case 12 -> new LimitersMenu(plugin, player).open();
            // Replacing this inventory fires its close event, which releases this tab's lock.
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
            default -> { }
        }
    }
}
