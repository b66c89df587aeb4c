/*
 * Builds a 27-slot staff hub whose middle row links to the hunt and crown event manager, the event
 * settings and the module toggler. renderInitial fills the top and bottom rows, puts back and
 * close in the bottom corners, then calls updateLive to draw the three link buttons. onClick
 * cancels every click so no item can be taken, then opens a new menu for the clicked raw slot.
 * Slot 18 goes back to MainStaffMenu and slot 26 closes the inventory.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Events hub menu.
 */
public final class EventsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public EventsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Events");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        // Set after the filler loop so these replace the filler in the bottom corners; reversing
        // the order would hide back and close.
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Hunt wins when both managers report active, so the lore then shows only "Hunt Active".
        // The status is recomputed on every updateLive call.
        String eventStatus = plugin.getHuntManager().isActive() ? "&aHunt Active"
                : plugin.getCrownManager().isActive() ? "&6Crown Active" : "&7Inactive";

        inventory.setItem(10, new ItemBuilder(Material.NETHER_STAR)
                .name("&6Hunt / Crown Events")
                .lore("&7Status: " + eventStatus,
                        "&7Start, stop, and monitor events.",
                        "&7Click to open.")
                .build());

        inventory.setItem(11, new ItemBuilder(Material.ENDER_EYE)
                .name("&5Event Settings")
                .lore("&7Particles, sounds, and messages.",
                        "&7Click to open.")
                .build());

        inventory.setItem(12, new ItemBuilder(Material.LEVER)
                .name("&aModule Toggler")
                .lore("&7Enable/disable Hunt, Crown, Combat.",
                        "&7Click to open.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelled before the switch, so even clicks on slots not handled below never move items.
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 10 -> new EventManagerMenu(plugin, player).open();
            case 11 -> new EventSettingsMenu(plugin, player).open();
            case 12 -> new ModuleTogglerMenu(plugin, player).open();
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
        }
    }
}
