/*
 * Acts as a hub that shows whether each of four command groups is switched on and sends the viewer
 * to that group's config menu. updateLive reads one enabled flag per group from the plugin config,
 * each defaulting to false, and puts the state in the second lore line of the group's icon. This
 * menu never changes those flags. onClick only navigates: slots 10 to 16 open the group menus, 18
 * returns to the main staff menu and 26 closes.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class CommandsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public CommandsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Commands (v10.7.6)");
        this.plugin = plugin;
    }

    /**
     * Only the back and close buttons are fixed; the group icons are rebuilt in updateLive so
     * their status lines follow the config.
     */
    @Override public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override public void updateLive() {
        boolean econ  = plugin.getConfig().getBoolean("economy.enabled", false);
        boolean soc   = plugin.getConfig().getBoolean("social.enabled", false);
        boolean util  = plugin.getConfig().getBoolean("utility.enabled", false);
        boolean world = plugin.getConfig().getBoolean("world-control.enabled", false);

        inventory.setItem(10, new ItemBuilder(Material.GOLD_INGOT)
                .name("&6Economy")
                .lore("&7/balance, /pay, /baltop, /eco",
                        econ ? "&aENABLED" : "&cDISABLED",
                        "&7Click to configure.").build());

        inventory.setItem(12, new ItemBuilder(Material.PAPER)
                .name("&bSocial")
                .lore("&7/msg, /mail, /afk, /nick, /ignore",
                        soc ? "&aENABLED" : "&cDISABLED",
                        "&7Click to configure.").build());

        inventory.setItem(14, new ItemBuilder(Material.GOLDEN_APPLE)
                .name("&dPlayer Utility")
                .lore("&7/god, /fly, /heal, /feed, /repair,",
                        "&7/hat, /suicide, /workbench, /enderchest",
                        util ? "&aENABLED" : "&cDISABLED",
                        "&7Click to configure.").build());

        inventory.setItem(16, new ItemBuilder(Material.SUNFLOWER)
                .name("&eWorld Control")
                .lore("&7/time, /weather, /gmc /gms /gmsp /gma",
                        world ? "&aENABLED" : "&cDISABLED",
                        "&7Click to configure.").build());
    }

    @Override public void onClick(InventoryClickEvent e) {
        // Cancelled before dispatch, so clicks on unlisted slots do nothing but still cannot move
        // items.
        e.setCancelled(true);
        switch (e.getRawSlot()) {
            case 10 -> new EconomyConfigMenu(plugin, player).open();
            case 12 -> new SocialConfigMenu(plugin, player).open();
            case 14 -> new UtilityConfigMenu(plugin, player).open();
            case 16 -> new WorldControlConfigMenu(plugin, player).open();
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
        }
    }
}
