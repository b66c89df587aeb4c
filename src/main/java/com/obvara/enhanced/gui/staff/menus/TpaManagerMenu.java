/*
 * Shows a 27-slot staff menu for teleport-request settings: module on or off, request timeout,
 * teleport delay and whether moving cancels the teleport. updateLive draws each value from config
 * with fixed fallbacks, and onClick toggles a flag, steps a number through its presets or, on
 * shift-click of the two number buttons, asks for an exact value through the sign input manager.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class TpaManagerMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    /**
     * Request timeout presets in seconds; 120 wraps to 15.
     */
    private static final int[] TIMEOUT_PRESETS = {15, 30, 45, 60, 90, 120};
    /**
     * Teleport delay presets in seconds, seven steps from 0 to 10.
     */
    private static final int[] DELAY_PRESETS = {0, 1, 2, 3, 5, 8, 10};

    public TpaManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > TPA Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave & Apply")
                .lore("&7Writes TPA settings to config.yml.")
                .build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // These fallbacks (both flags true, 60 s timeout, 3 s delay) are repeated in onClick so
        // the shown and the cycled value start from the same number.
        boolean enabled = plugin.getConfig().getBoolean("tpa.enabled", true);
        long timeout = plugin.getConfig().getLong("tpa.request-timeout-seconds", 60L);
        long delay = plugin.getConfig().getLong("tpa.teleport-delay-seconds", 3L);
        boolean cancelMove = plugin.getConfig().getBoolean("tpa.cancel-on-move", true);

        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fTPA Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7Left-click to toggle.")
                .build());
        inventory.setItem(12, new ItemBuilder(Material.CLOCK)
                .name("&eRequest Timeout: &f" + timeout + "s")
                .lore("&7How long a TPA request stays open.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value")
                .build());
        inventory.setItem(14, new ItemBuilder(Material.FEATHER)
                .name("&eTeleport Delay: &f" + delay + "s")
                .lore("&7Warm-up before teleporting.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value")
                .build());
        inventory.setItem(16, new ItemBuilder(cancelMove ? Material.GREEN_DYE : Material.RED_DYE)
                .name("&fCancel on Move: " + (cancelMove ? "&aON" : "&cOFF"))
                .lore("&7If ON, moving during the delay cancels the teleport.",
                        "&7Left-click to toggle.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        // Cancelled first so items in this menu stay in place.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        // Only slots 12 and 14 have a shift action; a shift-click elsewhere is handled by the
        // switch like a plain click.
        if (e.isShiftClick() && slot == 12) {
            int current = (int) plugin.getConfig().getLong("tpa.request-timeout-seconds", 60L);
            plugin.getSignInputManager().requestNumberInput(player, "Request timeout", current, value -> {
                // The number is stored as typed, saved, and this instance redrawn; the other
                // callback reopens a new menu.
                plugin.getConfig().set("tpa.request-timeout-seconds", value);
                plugin.saveConfig();
                updateLive();
            }, () -> new TpaManagerMenu(plugin, player).open());
            return;
        }
        if (e.isShiftClick() && slot == 14) {
            int current = (int) plugin.getConfig().getLong("tpa.teleport-delay-seconds", 3L);
            plugin.getSignInputManager().requestNumberInput(player, "Teleport delay", current, value -> {
                plugin.getConfig().set("tpa.teleport-delay-seconds", value);
                plugin.saveConfig();
                updateLive();
            }, () -> new TpaManagerMenu(plugin, player).open());
            return;
        }
        switch (slot) {
            case 10 -> plugin.getConfig().set("tpa.enabled", !plugin.getConfig().getBoolean("tpa.enabled", true));
            case 12 -> plugin.getConfig().set("tpa.request-timeout-seconds",
                    nextPreset(TIMEOUT_PRESETS, (int) plugin.getConfig().getLong("tpa.request-timeout-seconds", 60L)));
            // Steps the delay, e.g. 3 becomes 5, and 10 or an unlisted 4 becomes 0.
            case 14 -> plugin.getConfig().set("tpa.teleport-delay-seconds",
                    nextPreset(DELAY_PRESETS, (int) plugin.getConfig().getLong("tpa.teleport-delay-seconds", 3L)));
            case 16 -> plugin.getConfig().set("tpa.cancel-on-move", !plugin.getConfig().getBoolean("tpa.cancel-on-move", true));
            case 18 -> new MainStaffMenu(plugin, player).open();
            // Saves and confirms in chat; the config is then saved once more after the switch.
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aTPA settings saved!"); }
            case 26 -> player.closeInventory();
            default -> { }
        }
        // Runs for every slot that is not a shift prompt, including back, close and empty slots,
        // so each such click saves config and redraws the inventory.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * Returns the preset after current; the loop never matches the last index, so the last preset
     * and any unlisted value both return the first.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++) {
            if (presets[i] == current) return presets[i + 1];
        }
        return presets[0];
    }
}
