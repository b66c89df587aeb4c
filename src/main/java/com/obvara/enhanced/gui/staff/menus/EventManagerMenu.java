/*
 * Lets staff start or stop the hunt and crown events and manage the crown's item prize from a
 * 27-slot menu. updateLive shows the remaining time of the running event, checking the hunt first,
 * so if both are active only the hunt time is shown. Prize actions get their message text from the
 * crown manager, and the menu sends it to the clicking player with the plugin prefix.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class EventManagerMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public EventManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Event Manager");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(11, new ItemBuilder(Material.WOLF_SPAWN_EGG).name("&6Start Hunt").build());
        inventory.setItem(13, new ItemBuilder(Material.GOLDEN_HELMET).name("&eStart Crown").build());
        inventory.setItem(15, new ItemBuilder(Material.BARRIER).name("&4Stop Event").build());
        inventory.setItem(24, new ItemBuilder(Material.SHULKER_BOX).name("&6Set Crown Prize")
                .lore("&7Hold a shulker box or bundle", "&7and click to save its contents.")
                .build());
        inventory.setItem(25, new ItemBuilder(Material.CHEST).name("&ePrize Info")
                .lore("&7View the configured crown prize.")
                .build());
        inventory.setItem(26, new ItemBuilder(Material.BARRIER).name("&cClear Crown Prize")
                .lore("&7Remove the saved item prize.", "&cRight-click to confirm.")
                .build());
        // Slot 26 holds the clear-prize button in this menu, so there is no close button; only the
        // back arrow navigates away.
        inventory.setItem(18, new ItemBuilder(Material.ARROW).name("&cBack").build());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Stays "0s" when neither event is active.
        String time = "0s";
        if (plugin.getHuntManager().isActive()) {
            time = Msg.formatTime(plugin.getHuntManager().getRemainingSeconds());
        } else if (plugin.getCrownManager().isActive()) {
            time = Msg.formatTime(plugin.getCrownManager().getRemainingSeconds());
        }
        inventory.setItem(22, new ItemBuilder(Material.CLOCK).name("&7Time Left: &f" + time).build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 18) {
            new MainStaffMenu(plugin, player).open();
            return;
        }
        if (slot == 11) {
            // Starting either event closes the menu right after the manager call.
            plugin.getHuntManager().start(player, false);
            player.closeInventory();
        } else if (slot == 13) {
            plugin.getCrownManager().start(player, null);
            player.closeInventory();
        } else if (slot == 15) {
            // The hunt is force-stopped without checking its state, while the crown is stopped
            // only if active; the clock is then redrawn.
            plugin.getHuntManager().forceStop(false);
            if (plugin.getCrownManager().isActive()) plugin.getCrownManager().stop(player);
            updateLive();
        } else if (slot == 24) {
            // setPrize receives the clicking player, and whatever text it returns is sent back
            // with the prefix.
            Msg.send(player, plugin.prefix() + plugin.getCrownManager().setPrize(player));
        } else if (slot == 25) {
            Msg.send(player, plugin.prefix() + plugin.getCrownManager().getPrizeInfo());
        } else if (slot == 26) {
            // Only a right-click clears the prize; any other click just sends the confirmation
            // hint.
            if (event.isRightClick()) {
                plugin.getCrownManager().clearPrize();
                Msg.send(player, plugin.prefix() + "&aCrown item prize cleared.");
            } else {
                Msg.send(player, plugin.prefix() + "&cRight-click this button to confirm clearing the crown prize.");
            }
        }
    }
}
