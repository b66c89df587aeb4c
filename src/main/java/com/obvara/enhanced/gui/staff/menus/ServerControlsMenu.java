/*
 * Shows five server-controls flags from the config plus an info-only Auto-OP item in a 27-slot
 * staff tab. updateLive reads each flag with its default and labels it ON or OFF; onClick flips
 * one flag through toggle and then redraws. Toggles only change the loaded configuration and reach
 * config.yml through a saveConfig call, such as the one behind the button in slot 24.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ServerControlsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public ServerControlsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Server Controls");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // The save button is placed once here; updateLive does not redraw it.
        inventory.setItem(24, new ItemBuilder(Material.EMERALD).name("&aSave Globals to config.yml").build());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Only default-location-save defaults to true; toggle uses the same defaults when a key is
        // missing.
        boolean defLoc    = plugin.getConfig().getBoolean("server-controls.default-location-save", true);
        boolean defInv    = plugin.getConfig().getBoolean("server-controls.default-inventory-save", false);
        boolean autoGm    = plugin.getConfig().getBoolean("server-controls.auto-gamemode", false);
        boolean vanishJoin= plugin.getConfig().getBoolean("server-controls.auto-vanish-join", false);
        boolean broadcast = plugin.getConfig().getBoolean("server-controls.broadcast-join", false);

        inventory.setItem(10, new ItemBuilder(Material.ENDER_EYE).name("&aDefault Location Save: " + format(defLoc))
            .lore("&7Default for new staff joining").build());
        inventory.setItem(12, new ItemBuilder(Material.CHEST).name("&aDefault Inventory Save: " + format(defInv))
            .lore("&7Default for new staff joining").build());
        // Slot 14 is only a label; onClick has no case for it, so clicking it just redraws.
        inventory.setItem(14, new ItemBuilder(Material.GOLDEN_HELMET).name("&6Auto-OP: Personal Setting")
            .lore("&7Configure per staff member", "&7in Personal Settings.").build());
        inventory.setItem(16, new ItemBuilder(Material.FEATHER).name("&aAuto-Gamemode: " + format(autoGm))
            .lore("&7Force SURVIVAL on exit").build());
            
        inventory.setItem(20, new ItemBuilder(Material.ENDER_PEARL).name("&5Auto Vanish Join: " + format(vanishJoin)).build());
        inventory.setItem(22, new ItemBuilder(Material.COMMAND_BLOCK).name("&aBroadcast Staff Join: " + format(broadcast)).build());

        // The back item is redrawn at slot 18 on each update, and onClick handles that slot before
        // the switch.
        inventory.setItem(18, new ItemBuilder(Material.ARROW).name("&cBack").build());
    }

    private String format(boolean val) { return val ? "&aON" : "&cOFF"; }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Back navigation returns early, so the redraw below does not run on this menu after the
        // main menu has opened.
        if (slot == 18 || slot == 48) { new MainStaffMenu(plugin, player).open(); return; }

        switch (slot) {
            case 10 -> toggle("default-location-save");
            case 12 -> toggle("default-inventory-save");
            case 16 -> toggle("auto-gamemode");
            case 20 -> toggle("auto-vanish-join");
            case 22 -> toggle("broadcast-join");
            case 24 -> {
                plugin.saveConfig();
                Msg.send(player, plugin.prefix() + "&aServer Global Controls saved to config.yml!");
            }
        }
        // The redraw runs for every other click, including unlisted slots, and shows flipped
        // values even before they are saved.
        updateLive();
    }

    private void toggle(String path) {
        // The prefix builds the full key, so "auto-gamemode" becomes
        // "server-controls.auto-gamemode".
        String fullPath = "server-controls." + path;
        // The same defaults as the display: only default-location-save is on when missing.
        plugin.getConfig().set(fullPath, !plugin.getConfig().getBoolean(fullPath, path.equals("default-location-save")));
    }
}
