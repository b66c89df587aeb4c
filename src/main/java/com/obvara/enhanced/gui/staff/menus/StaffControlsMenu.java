/*
 * Lets a staff member flip their own staff-mode options, which StaffDataManager stores by player
 * UUID rather than in the config. updateLive reads each flag for the viewing player and draws it
 * as ON or OFF. onClick flips the clicked flag and then asks the staff mode manager to apply the
 * personal settings to the player. The menu then redraws. Only the save button calls saveToDisk.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.StaffDataManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class StaffControlsMenu extends LiveGUI {

    private final EventsEnhanced plugin;

    public StaffControlsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Personal Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Only the back and save buttons are fixed here, and this menu has no close button.
        inventory.setItem(18, new ItemBuilder(Material.ARROW).name("&cBack").build());
        inventory.setItem(25, new ItemBuilder(Material.EMERALD).name("&aSave & Apply Now").build());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Every item reads the flag for the viewing player's UUID, so the menu only shows and
        // changes that player's own settings.
        StaffDataManager data = plugin.getStaffDataManager();
        UUID uuid = player.getUniqueId();

        inventory.setItem(10, new ItemBuilder(Material.ENDER_EYE)
                .name("&fVanish")
                .lore("&7Current: " + format(data.isVanish(uuid)))
                .build());

        inventory.setItem(11, new ItemBuilder(Material.ENDER_EYE)
                .name("&aLocation Save: " + format(data.isSaveLocation(uuid)))
                .lore("&7Teleport back to saved loc on exit")
                .build());

        inventory.setItem(12, new ItemBuilder(Material.NAME_TAG)
                .name("&7[STAFF] Prefix")
                .lore("&7Current: " + format(data.isPrefix(uuid)))
                .build());

        inventory.setItem(14, new ItemBuilder(Material.FEATHER)
                .name("&bFlight")
                .lore("&7Current: " + format(data.isFly(uuid)))
                .build());

        inventory.setItem(15, new ItemBuilder(Material.CHEST)
                .name("&aInventory Save: " + format(data.isSaveInventory(uuid)))
                .lore("&7Save/Restore inventory on /staff + exit")
                .build());

        inventory.setItem(16, new ItemBuilder(Material.LEATHER_BOOTS)
                .name("&eNo Clip")
                .lore("&7Current: " + format(data.isNoClip(uuid)))
                .build());

        inventory.setItem(20, new ItemBuilder(Material.SHIELD)
                .name("&6No Damage")
                .lore("&7Current: " + format(data.isGodMode(uuid)))
                .build());

        inventory.setItem(21, new ItemBuilder(Material.GOLDEN_HELMET)
                .name("&6Auto-Op in Staff Mode")
                .lore(
                        "&7Current: " + format(data.isAutoOp(uuid)),
                        "&7Grants temporary operator status",
                        "&7while you're in Staff Mode.")
                .build());

        inventory.setItem(22, new ItemBuilder(Material.REDSTONE_TORCH)
                .name("&cAuto QuickManager")
                .lore("&7Current: " + format(data.isQmDefault(uuid)))
                .build());

        inventory.setItem(23, new ItemBuilder(Material.ENDER_EYE)
                .name("&5Auto Vanish in Events: " + format(data.isAutoVanishEvent(uuid)))
                .build());

        inventory.setItem(24, new ItemBuilder(Material.IRON_SWORD)
                .name("&cForce Survival on Exit: " + format(data.isForceSurvivalOnExit(uuid)))
                .lore("&7Use survival instead of restoring gamemode.")
                .build());
    }

    /**
     * Turns a flag into the coloured ON or OFF text used in names and lore.
     */
    private String format(boolean val) {
        return val ? "&aON" : "&cOFF";
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        // Cancelling stops items from being moved out of the menu.
        e.setCancelled(true);
        StaffDataManager data = plugin.getStaffDataManager();
        UUID uuid = player.getUniqueId();

        switch (e.getRawSlot()) {
            // Each toggle reads the current value and writes its opposite. Clicks on slots with no
            // case do nothing here.
            case 10 -> data.setVanish(uuid, !data.isVanish(uuid));
            case 11 -> data.setSaveLocation(uuid, !data.isSaveLocation(uuid));
            case 12 -> data.setPrefix(uuid, !data.isPrefix(uuid));
            case 14 -> data.setFly(uuid, !data.isFly(uuid));
            case 15 -> data.setSaveInventory(uuid, !data.isSaveInventory(uuid));
            case 16 -> data.setNoClip(uuid, !data.isNoClip(uuid));
            case 20 -> data.setGodMode(uuid, !data.isGodMode(uuid));
            case 21 -> data.setAutoOp(uuid, !data.isAutoOp(uuid));
            case 22 -> data.setQmDefault(uuid, !data.isQmDefault(uuid));
            case 23 -> data.setAutoVanishEvent(uuid, !data.isAutoVanishEvent(uuid));
            case 24 -> data.setForceSurvivalOnExit(uuid, !data.isForceSurvivalOnExit(uuid));

            case 25 -> {
                // The toggles above only call the setters, and this is the one place in this menu
                // that asks for the data to be written to disk.
                data.saveToDisk();
                Msg.send(player, plugin.prefix() + "&aPersonal settings saved and applied.");
            }
            // The return skips applying settings and redrawing, because another menu has replaced
            // this one.
            case 18, 48 -> {
                new MainStaffMenu(plugin, player).open();
                return;
            }
            default -> {
            }
        }

        // This runs after every click except navigation, so a toggle takes effect on the player
        // right away, even before it is saved.
        plugin.getStaffModeManager().applyPersonalSettings(player);
        updateLive();
    }
}
