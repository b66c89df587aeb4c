/*
 * A 27-slot hub for the limiter settings. Three buttons open the sub-menus for tracked items,
 * potion caps, and crafting and enchant rules, and one button writes the plugin config to disk. No
 * setting is changed in this menu; the save button persists whatever the sub-menus left in the
 * in-memory config.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class LimitersMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public LimitersMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Limiters");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8;  i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        // Slot 18 was given filler by the loop above and is replaced here by the back button, so
        // this line must come after the loop.
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD)
            .name("&a&lSave to config.yml")
            .lore("&7Writes all limiter settings to disk.")
            .build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Every item drawn here is fixed, so repeated refreshes only rebuild the same three
        // buttons.
        inventory.setItem(10, new ItemBuilder(Material.ENDER_PEARL)
            .name("&bTracked Items")
            .lore("&7Built-in items (pearl, totem, mace…)",
                  "&7and your custom-tracked items.",
                  "&7Click to open.")
            .build());
        inventory.setItem(12, new ItemBuilder(Material.POTION)
            .name("&dPotion Caps")
            .lore("&7Enable/disable and level-cap",
                  "&7every potion effect type.",
                  "&7Click to open.")
            .build());
        inventory.setItem(14, new ItemBuilder(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE)
            .name("&6Crafting & Enchants")
            .lore("&7Netherite crafting toggle",
                  "&7and the blocked-enchant list.",
                  "&7Click to open.")
            .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling keeps the menu items from being taken or moved.
        event.setCancelled(true);
        // Slots with no case, including filler, are ignored.
        switch (event.getRawSlot()) {
            case 10 -> new TrackedItemsMenu(plugin, player).open();
            case 12 -> new PotionCapsMenu(plugin, player).open();
            case 14 -> new CraftingEnchantsMenu(plugin, player).open();
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 22 -> {
                // Saves the whole in-memory config, including any limiter edits made in the
                // sub-menus that have not yet been written.
                plugin.saveConfig();
                Msg.send(player, plugin.prefix() + "&aLimiter settings saved to config.yml!");
            }
            case 26 -> player.closeInventory();
        }
    }
}
