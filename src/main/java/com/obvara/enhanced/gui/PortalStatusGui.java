/*
 * Shows a 27-slot End Portal status menu built from the PortalManager: the open or closed state
 * with its schedule, the player's personal counter toggle, and, for holders of ee.portal.admin, a
 * force open/close button. Toggling the counter or the portal calls open() again, which refills
 * the same inventory, shows it again and registers it again, so the icons reflect the new state.
 * Slot 22 returns to the main menu.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.managers.PortalManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class PortalStatusGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;

    public PortalStatusGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv = Msg.createInventory(null, 27, "&8&lEnd Portal Status");
    }

    public void open() {
        // All 27 slots are reset to filler on each open. This clears the admin button if the
        // player lost the permission between redraws.
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, ItemBuilder.filler());
        }

        PortalManager portalManager = plugin.getPortalManager();
        boolean portalOpen = portalManager.isPortalEnabled();
        // When both an open and a close time are scheduled, only the open time is shown.
        String schedule = portalManager.getScheduledOpenTime() != null
                ? "&7Opens: &e" + portalManager.getFormattedOpenTime() + " &8(" + portalManager.getTimeUntilOpen() + ")"
                : portalManager.getScheduledCloseTime() != null
                ? "&7Closes: &e" + portalManager.getFormattedCloseTime() + " &8(" + portalManager.getTimeUntilClose() + ")"
                : "&7No active schedule";

        // With blocking disabled, the lore says teleportation is not blocked whatever the open
        // state is.
        inv.setItem(11, new ItemBuilder(portalOpen ? Material.END_CRYSTAL : Material.GRAY_DYE)
                .name(portalOpen ? "&a&lEND PORTAL OPEN" : "&c&lEND PORTAL CLOSED")
                .lore(
                        schedule,
                        "&7Portal teleportation is " + (portalManager.isBlockingEnabled()
                                ? (portalOpen ? "available." : "blocked.")
                                : "not blocked by this module.")
                )
                .build());

        // The counter state is read twice, once for the icon and once for the name. Both come from
        // the same isCounterEnabled call.
        inv.setItem(13, new ItemBuilder(portalManager.isCounterEnabled(player) ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fMy Counter: " + (portalManager.isCounterEnabled(player) ? "&aON" : "&cOFF"))
                .lore(
                        "&7Toggle your personal action-bar counter.",
                        "&7Current format: &f" + portalManager.getCounterFormat()
                )
                .build());

        if (player.hasPermission("ee.portal.admin")) {
            inv.setItem(15, new ItemBuilder(portalOpen ? Material.RED_CONCRETE : Material.GREEN_CONCRETE)
                    .name(portalOpen ? "&c&lForce Close" : "&a&lForce Open")
                    .lore("&7Immediately change the portal state.", "&cAdmin only.")
                    .build());
        }

        inv.setItem(22, ItemBuilder.back());
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        int slot = e.getRawSlot();
        if (slot == 22) {
            plugin.getGuiManager().openMainMenu(player);
            return;
        }
        if (slot == 13) {
            // toggleCounter returns the new state, and the confirmation message is chosen from it.
            boolean counterOn = plugin.getPortalManager().toggleCounter(player);
            Msg.send(player, plugin.prefix() + (counterOn
                    ? "&aPortal counter enabled."
                    : "&cPortal counter disabled."));
            open();
            return;
        }
        // The permission is checked again since non-admins see filler in slot 15.
        if (slot == 15 && player.hasPermission("ee.portal.admin")) {
            plugin.getPortalManager().togglePortal();
            open();
        }
    }
}
