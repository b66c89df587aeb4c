/*
 * Toggles the utility.enabled config flag for the player utility commands from a 27-slot menu.
 * Each toggle is saved at once, and the back button returns to CommandsMenu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class UtilityConfigMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public UtilityConfigMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Commands > Player Utility");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply").lore("&7Writes to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Defaults to disabled when the key is absent, the same default the toggle reads.
        boolean enabled = plugin.getConfig().getBoolean("utility.enabled", false);
        inventory.setItem(13, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fPlayer Utility Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7/god /fly /heal /feed /repair /hat", "&7/suicide /workbench /enderchest", "&7Left-click to toggle.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        // Cancelled so no icon can be taken; raw slots without a case are ignored.
        e.setCancelled(true);
        switch (e.getRawSlot()) {
            case 13 -> {
                // Written and saved at once, so leaving without pressing Save & Apply still keeps
                // the change.
                plugin.getConfig().set("utility.enabled", !plugin.getConfig().getBoolean("utility.enabled", false));
                plugin.saveConfig();
                updateLive();
            }
            case 18 -> new CommandsMenu(plugin, player).open();
            case 22 -> {
                // Saves again and confirms in chat; since the toggle has already saved, this
                // writes whatever config is currently loaded.
                plugin.saveConfig();
                Msg.send(player, plugin.prefix() + "&aSettings saved!");
            }
            case 26 -> player.closeInventory();
        }
    }

}
