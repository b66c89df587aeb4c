/*
 * Toggles the world-control.enabled config flag for the world control commands from a 27-slot
 * menu. Each toggle is saved at once, and the back button returns to CommandsMenu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class WorldControlConfigMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public WorldControlConfigMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Commands > World Control");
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
        // Defaults to disabled when absent, the same default the toggle reads.
        boolean enabled = plugin.getConfig().getBoolean("world-control.enabled", false);
        inventory.setItem(13, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fWorld Control Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7/time /weather /gmc /gms /gmsp /gma", "&7Left-click to toggle.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        // Cancelled first so no icon can be moved; slots without a case do nothing.
        e.setCancelled(true);
        switch (e.getRawSlot()) {
            case 13 -> {
                // Written and saved immediately, so the toggle persists without pressing Save &
                // Apply.
                plugin.getConfig().set("world-control.enabled", !plugin.getConfig().getBoolean("world-control.enabled", false));
                plugin.saveConfig();
                updateLive();
            }
            case 18 -> new CommandsMenu(plugin, player).open();
            // Saves again and confirms; this writes whatever config is currently loaded in memory.
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aSettings saved!"); }
            case 26 -> player.closeInventory();
        }
    }

}
