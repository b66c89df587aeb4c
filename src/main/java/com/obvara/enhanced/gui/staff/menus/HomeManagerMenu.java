/*
 * Edits the homes section of the plugin config: the module switch, the per-player home limit, the
 * teleport warm-up delay and whether moving cancels it. updateLive reads each value with the same
 * defaults the click handler uses and redraws the four buttons in the middle row. Left-clicks flip
 * a boolean or advance through a preset list. Shift-clicks on the limit and the delay open a sign
 * prompt for an exact number. After the switch, every click saves the config and redraws; slot 22
 * also confirms the save in chat.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class HomeManagerMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    // Preset values to cycle through on left-click.
    private static final int[] MAX_HOMES_PRESETS = {1, 2, 3, 5, 8, 10, 15, 20};
    /**
     * Both lists are ascending and wrap through nextPreset, so clicking past the last preset
     * returns to the first.
     */
    private static final int[] DELAY_PRESETS     = {0, 1, 2, 3, 5, 8, 10};

    public HomeManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Home Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply")
                .lore("&7Writes home settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        boolean enabled    = plugin.getConfig().getBoolean("homes.enabled", true);
        int     maxHomes   = plugin.getConfig().getInt("homes.max-homes", 3);
        // Read as a long here. The click handlers read the same key with getLong and cast it to
        // int so it can be compared with the int presets.
        long    delay      = plugin.getConfig().getLong("homes.teleport-delay-seconds", 3);
        boolean cancelMove = plugin.getConfig().getBoolean("homes.cancel-on-move", true);

        // ── Enabled toggle (slot 10) ─────────────────────────────────────────
        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fHomes Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7Left-click to toggle.")
                .build());

        // ── Max homes (slot 12) ──────────────────────────────────────────────
        inventory.setItem(12, new ItemBuilder(Material.GRASS_BLOCK)
                .name("&eMax Homes per Player: &f" + maxHomes)
                .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                        "&7Presets: 1, 2, 3, 5, 8, 10, 15, 20")
                .build());

        // ── Teleport delay (slot 14) ─────────────────────────────────────────
        inventory.setItem(14, new ItemBuilder(Material.FEATHER)
                .name("&eTeleport Delay: &f" + delay + "s")
                .lore("&7Warm-up time before teleport.",
                        "&7Left-click to cycle.", "&8Shift-click: type an exact value")
                .build());

        // ── Cancel on move (slot 16) ─────────────────────────────────────────
        inventory.setItem(16, new ItemBuilder(cancelMove ? Material.GREEN_DYE : Material.RED_DYE)
                .name("&fCancel on Move: " + (cancelMove ? "&aON" : "&cOFF"))
                .lore("&7Moving during delay cancels the teleport.", "&7Left-click to toggle.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();

        // ── Shift-click = exact value via sign input ──────────────────────────
        if (event.isShiftClick() && slot == 12) {
            // Handled before the switch and returned from, because slot 12 also steps the preset
            // there. Without the return, a shift-click would also step the preset.
            int current = plugin.getConfig().getInt("homes.max-homes", 3);
            // The typed value is stored as given, saved at once and redrawn. Cancelling opens a
            // new HomeManagerMenu.
            plugin.getSignInputManager().requestNumberInput(
                    player, "Max homes", current,
                    value -> { plugin.getConfig().set("homes.max-homes", value); plugin.saveConfig(); updateLive(); },
                    () -> new HomeManagerMenu(plugin, player).open()
            );
            return;
        }
        if (event.isShiftClick() && slot == 14) {
            int current = (int) plugin.getConfig().getLong("homes.teleport-delay-seconds", 3);
            plugin.getSignInputManager().requestNumberInput(
                    player, "Teleport delay", current,
                    value -> { plugin.getConfig().set("homes.teleport-delay-seconds", value); plugin.saveConfig(); updateLive(); },
                    () -> new HomeManagerMenu(plugin, player).open()
            );
            return;
        }

        // ── Other clicks = toggle, cycle preset or navigate ──────────────────
        switch (slot) {
            // Each toggle reads with the same default updateLive uses, so the first click on an
            // absent key flips the value shown on screen.
            case 10 -> plugin.getConfig().set("homes.enabled",
                    !plugin.getConfig().getBoolean("homes.enabled", true));

            case 12 -> plugin.getConfig().set("homes.max-homes",
                    nextPreset(MAX_HOMES_PRESETS, plugin.getConfig().getInt("homes.max-homes", 3)));

            case 14 -> plugin.getConfig().set("homes.teleport-delay-seconds",
                    nextPreset(DELAY_PRESETS, (int) plugin.getConfig().getLong("homes.teleport-delay-seconds", 3)));

            case 16 -> plugin.getConfig().set("homes.cancel-on-move",
                    !plugin.getConfig().getBoolean("homes.cancel-on-move", true));

            case 18 -> new MainStaffMenu(plugin, player).open();
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aHome settings saved!"); }
            case 26 -> player.closeInventory();
        }

        // Runs after every click that reaches here, including back, save and close. The config is
        // written and this menu is redrawn whichever slot was hit.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * Returns the preset after current, or the first preset when current is the last one or not a
     * preset at all. With MAX_HOMES_PRESETS, 5 gives 8, 20 gives 1, and a typed 4 gives 1.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++) {
            if (presets[i] == current) return presets[i + 1];
        }
        return presets[0]; // wrap around
    }
}
