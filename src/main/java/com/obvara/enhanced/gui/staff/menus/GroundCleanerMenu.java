/*
 * Edits the ground-cleaner settings held under the ground-cleaner config keys and shows their
 * current values. updateLive reads every value straight from the plugin config with the same
 * fallbacks the click handlers use, so a redraw always matches the config. Plain clicks flip
 * booleans or step through preset lists. Shift-clicks on the interval and alert buttons ask for an
 * exact number through the sign input manager. Every accepted change saves the config, stops and
 * starts the ground cleaner manager, then redraws.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class GroundCleanerMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public GroundCleanerMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Ground Cleaner");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave").lore("&7Save cleaner settings.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        boolean enabled = plugin.getConfig().getBoolean("ground-cleaner.enabled", false);
        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&fCleaner: " + (enabled ? "&aON" : "&cOFF")).build());
        inventory.setItem(11, new ItemBuilder(Material.CLOCK).name("&eInterval: &f" + plugin.getConfig().getInt("ground-cleaner.interval-seconds", 300) + "s").lore("&8Shift-click: exact seconds").build());
        inventory.setItem(12, new ItemBuilder(Material.PAPER).name("&eAlert: &f" + plugin.getConfig().getInt("ground-cleaner.alert-before-seconds", 10) + "s before").lore("&8Shift-click: exact seconds").build());
        inventory.setItem(13, toggle(Material.HOPPER, "Clear Items", "ground-cleaner.clear-items", true).build());
        inventory.setItem(14, toggle(Material.ZOMBIE_HEAD, "Clear Mobs", "ground-cleaner.clear-mobs", false).build());
        inventory.setItem(15, toggle(Material.BARRIER, "Clear Other", "ground-cleaner.clear-other", false).build());
        inventory.setItem(16, new ItemBuilder(Material.LAVA_BUCKET).name("&cClean Now!").lore("&7Remove entities immediately.").build());
    }

    /**
     * Builds a button that shows ON or OFF for the boolean at path, using fallback when the key is
     * absent. This overload only renders; the two-argument toggle below flips the stored value.
     */
    private ItemBuilder toggle(Material material, String label, String path, boolean fallback) {
        boolean enabled = plugin.getConfig().getBoolean(path, fallback);
        return new ItemBuilder(material).name("&f" + label + ": " + (enabled ? "&aON" : "&cOFF")).lore("&7Click to toggle.");
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 18) {
            new MainStaffMenu(plugin, player).open();
            return;
        }
        if (slot == 26) {
            player.closeInventory();
            return;
        }
        if (slot == 22) {
            plugin.saveConfig();
            Msg.send(player, plugin.prefix() + "&aGround cleaner settings saved.");
            return;
        }
        // The shift checks come before the switch because slots 11 and 12 are handled there too.
        // Without these early returns a shift-click would both step the preset and open the number
        // prompt.
        if (event.isShiftClick() && slot == 11) {
            requestNumber("Interval seconds", "ground-cleaner.interval-seconds", 300);
            return;
        }
        if (event.isShiftClick() && slot == 12) {
            requestNumber("Alert seconds", "ground-cleaner.alert-before-seconds", 10);
            return;
        }
        // Only the cases that change something fall through to the save and restart below. Any
        // other slot returns from the default branch, so nothing is saved or restarted.
        switch (slot) {
            case 10 -> plugin.getConfig().set("ground-cleaner.enabled", !plugin.getConfig().getBoolean("ground-cleaner.enabled", false));
            case 11 -> plugin.getConfig().set("ground-cleaner.interval-seconds", next(new int[]{60, 120, 300, 600, 1800}, plugin.getConfig().getInt("ground-cleaner.interval-seconds", 300)));
            case 12 -> plugin.getConfig().set("ground-cleaner.alert-before-seconds", next(new int[]{0, 5, 10, 30, 60}, plugin.getConfig().getInt("ground-cleaner.alert-before-seconds", 10)));
            case 13 -> toggle("ground-cleaner.clear-items", true);
            case 14 -> toggle("ground-cleaner.clear-mobs", false);
            case 15 -> toggle("ground-cleaner.clear-other", false);
            // A manual clean also falls through, so the config is saved and the manager is stopped
            // and started again after the clean.
            case 16 -> plugin.getGroundCleanerManager().doClean();
            default -> {
                return;
            }
        }
        // Saved before the restart so the config already holds the new value when start runs.
        plugin.saveConfig();
        plugin.getGroundCleanerManager().stop();
        plugin.getGroundCleanerManager().start();
        updateLive();
    }

    private void toggle(String path, boolean fallback) {
        plugin.getConfig().set(path, !plugin.getConfig().getBoolean(path, fallback));
    }

    /**
     * Prompts for a whole number, starting from the current value. A negative entry is stored as 0
     * through Math.max; for example -5 becomes 0. On submit it runs the same save, stop, start and
     * redraw sequence as onClick. On cancel it opens a new GroundCleanerMenu rather than reusing
     * this one.
     */
    private void requestNumber(String label, String path, int fallback) {
        plugin.getSignInputManager().requestNumberInput(player, label, plugin.getConfig().getInt(path, fallback), value -> {
            plugin.getConfig().set(path, Math.max(0, value.intValue()));
            plugin.saveConfig();
            plugin.getGroundCleanerManager().stop();
            plugin.getGroundCleanerManager().start();
            updateLive();
        }, () -> new GroundCleanerMenu(plugin, player).open());
    }

    /**
     * Returns the entry after current. It wraps to the first entry when current is the last entry
     * or is not in the list. With {60, 120, 300, 600, 1800}, 300 gives 600, 1800 gives 60, and a
     * typed 45 also gives 60. The loop stops one short of the end so values[i + 1] stays in
     * bounds.
     */
    private int next(int[] values, int current) {
        for (int i = 0; i < values.length - 1; i++) if (values[i] == current) return values[i + 1];
        return values[0];
    }
}
