/*
 * Acts as the hub tab for server-wide settings in a 27-slot inventory: three items open sub-menus
 * and two items flip config flags in place. The top and bottom rows are filler drawn once in
 * renderInitial, while the middle row is redrawn by updateLive from the current config. Both
 * toggles write the flipped value, save the config and redraw.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class ServerConfigMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public ServerConfigMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Server Config");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Filler is drawn only here, and updateLive never touches slots 0–8 or 18–26. Back and
        // close are placed after the bottom-row filler so they overwrite slots 18 and 26.
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // When the keys are missing, the mob disabler shows off and the showcase shows on; onClick
        // flips from these same defaults, so the first click changes the shown state.
        boolean mobDisablerOn = plugin.getConfig().getBoolean("mob-disabler.enabled", false);
        boolean showcaseOn    = plugin.getConfig().getBoolean("showcase.enabled", true);

        inventory.setItem(10, new ItemBuilder(Material.COMPARATOR)
            .name("&eServer Controls")
            .lore("&7Global defaults for all staff:",
                  "&7auto-OP, auto-gamemode, vanish-join\u2026",
                  "&7Click to open.").build());

        inventory.setItem(11, new ItemBuilder(Material.HOPPER)
            .name("&eGround Cleaner")
            .lore("&7Auto-clears items and mobs.", "&7Click to open.").build());

        // For an empty disabled-mobs list the lore line reads just "Disabled: " with nothing after
        // it.
        inventory.setItem(12, new ItemBuilder(mobDisablerOn ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("&cMob Disabler: " + (mobDisablerOn ? "&aON" : "&cOFF"))
            .lore("&7Disabled: " + String.join(", ",
                    plugin.getConfig().getStringList("mob-disabler.disabled-mobs")),
                  "&eClick &7to toggle.").build());

        inventory.setItem(13, new ItemBuilder(showcaseOn ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("&bShowcase: " + (showcaseOn ? "&aON" : "&cOFF"))
            .lore("&7[inventory] / [hand] in chat.", "&eClick &7to toggle.").build());

        inventory.setItem(14, new ItemBuilder(Material.STRING)
            .name("&a/string Settings")
            .lore("&7Cooldown, fill amount, toggle.", "&7Click to open.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        // Unlisted slots, including filler and back-row slots other than 18 and 26, do nothing
        // beyond the cancel.
        switch (event.getRawSlot()) {
            case 10 -> new ServerControlsMenu(plugin, player).open();
            case 11 -> new GroundCleanerMenu(plugin, player).open();
            case 12 -> {
                // Flips from the same false default as the display, so a missing key becomes true
                // on the first click.
                boolean enabled = !plugin.getConfig().getBoolean("mob-disabler.enabled", false);
                plugin.getConfig().set("mob-disabler.enabled", enabled);
                plugin.saveConfig();
                updateLive();
            }
            case 13 -> {
                boolean enabled = !plugin.getConfig().getBoolean("showcase.enabled", true);
                plugin.getConfig().set("showcase.enabled", enabled);
                plugin.saveConfig();
                updateLive();
            }
            case 14  -> new StringSettingsMenu(plugin, player).open();
            case 18  -> new MainStaffMenu(plugin, player).open();
            case 26  -> player.closeInventory();
        }
    }
}
