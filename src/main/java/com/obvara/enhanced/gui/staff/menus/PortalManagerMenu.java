/*
 * Lets staff view and change end-portal settings: open state, teleport blocking, schedule,
 * notification sound and counter options. renderInitial places the back, save and close buttons
 * once, and updateLive rebuilds every setting button from PortalManager. A click changes the
 * setting in PortalManager directly, then restarts its scheduled tasks and redraws; only the Save
 * button writes the plugin config. Sound types and counter intervals advance through fixed preset
 * lists using the two next helpers, and shift-clicking the interval asks for an exact number
 * instead.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.managers.PortalManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class PortalManagerMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public PortalManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 36, "<dark_gray>Staff OS > End Portal");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(27, ItemBuilder.back());
        inventory.setItem(31, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave & Apply")
                .lore("&7Writes portal settings to config.yml.")
                .build());
        inventory.setItem(35, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        PortalManager pm = plugin.getPortalManager();

        inventory.setItem(10, new ItemBuilder(pm.isPortalEnabled() ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fPortal: " + (pm.isPortalEnabled() ? "&aOPEN" : "&cCLOSED"))
                .lore("&7Click to toggle immediately.")
                .build());

        inventory.setItem(11, new ItemBuilder(pm.isBlockingEnabled() ? Material.GREEN_DYE : Material.RED_DYE)
                .name("&fBlock Teleportation: " + (pm.isBlockingEnabled() ? "&aON" : "&cOFF"))
                .lore("&7Click to toggle portal blocking.")
                .build());

        String scheduleText;
        // An open time takes precedence over a close time when both are set. The Remaining line
        // below follows the same order, so both lines describe the same action.
        if (pm.getScheduledOpenTime() != null) {
            scheduleText = "&7Open: &e" + pm.getFormattedOpenTime();
        } else if (pm.getScheduledCloseTime() != null) {
            scheduleText = "&7Close: &e" + pm.getFormattedCloseTime();
        } else {
            scheduleText = "&7Not scheduled";
        }
        inventory.setItem(13, new ItemBuilder(Material.CLOCK)
                .name("&eSchedule")
                .lore(
                        scheduleText,
                        pm.getScheduledOpenTime() != null ? "&7Remaining: &f" + pm.getTimeUntilOpen()
                                : pm.getScheduledCloseTime() != null ? "&7Remaining: &f" + pm.getTimeUntilClose()
                                : "&7Use a button to schedule."
                )
                .build());

        // Slots 14 and 15 only explain the command; clicking them sends the same syntax to chat.
        inventory.setItem(14, new ItemBuilder(Material.PAPER)
                .name("&bSchedule Open")
                .lore(
                        "&7Run: &f/portal schedule-open <date> <time>",
                        "&7Format: &fdd.MM.yyyy HH:mm",
                        "&7Example: &f/portal schedule-open 31.12.2026 18:30"
                )
                .build());
        inventory.setItem(15, new ItemBuilder(Material.PAPER)
                .name("&bSchedule Close")
                .lore(
                        "&7Run: &f/portal schedule-close <date> <time>",
                        "&7Format: &fdd.MM.yyyy HH:mm",
                        "&7Example: &f/portal schedule-close 31.12.2026 23:30"
                )
                .build());
        inventory.setItem(16, new ItemBuilder(Material.BARRIER)
                .name("&cCancel Schedule")
                .lore("&7Remove all scheduled open/close actions.")
                .build());

        // Sound controls
        inventory.setItem(19, new ItemBuilder(pm.soundEnabled() ? Material.NOTE_BLOCK : Material.GRAY_DYE)
                .name("&fNotification Sound: " + (pm.soundEnabled() ? "&aON" : "&cOFF"))
                .lore("&7Click to toggle.")
                .build());
        inventory.setItem(20, new ItemBuilder(Material.JUKEBOX)
                .name("&fSound: &e" + pm.getSoundType())
                .lore("&7Click to cycle presets.")
                .build());

        // Counter controls
        inventory.setItem(22, new ItemBuilder(pm.counterEnabledByDefault() ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fCounter Default: " + (pm.counterEnabledByDefault() ? "&aON" : "&cOFF"))
                .lore("&7Default for new players.")
                .build());
        inventory.setItem(23, new ItemBuilder(Material.REPEATER)
                .name("&fCounter Interval: &e" + pm.getCounterInterval() + " ticks")
                .lore("&7Click to cycle: &f20 / 40 / 60 / 100 / 200", "&8Shift-click: type an exact value")
                .build());
    }

    /**
     * Presets for the interval button: each plain click advances to the next value, and 200 wraps
     * back to 20.
     */
    private static final int[] INTERVALS = {20, 40, 60, 100, 200};
    private static final String[] SOUNDS = {
            "ENTITY_ENDERMAN_TELEPORT",
            "ENTITY_ENDER_DRAGON_GROWL",
            "ENTITY_ENDERMAN_SCREAM",
            "BLOCK_PORTAL_AMBIENT",
            "UI_TOAST_CHALLENGE_COMPLETE"
    };

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        PortalManager pm = plugin.getPortalManager();
        // Shift-click counter interval: type exact value
        if (event.isShiftClick() && slot == 23) {
            int current = pm.getCounterInterval();
            plugin.getSignInputManager().requestNumberInput(player, "Counter interval", current, chosen -> {
                // Values below 1 are raised to 1, so typing 0 or -5 stores an interval of 1 tick.
                pm.setCounterInterval(Math.max(1, chosen.intValue()));
                updateLive();
            }, () -> new PortalManagerMenu(plugin, player).open());
            return;
        }
        if (slot == 27) {
            new MainStaffMenu(plugin, player).open();
            return;
        }
        if (slot == 35) {
            player.closeInventory();
            return;
        }
        if (slot == 31) {
            // Returns early, so saving neither restarts the scheduled tasks nor redraws.
            plugin.saveConfig();
            Msg.send(player, plugin.prefix() + "&aPortal settings saved and applied!");
            return;
        }

        if (slot == 10) pm.togglePortal();
        else if (slot == 11) pm.setBlockingEnabled(!pm.isBlockingEnabled());
        else if (slot == 14) Msg.send(player, plugin.prefix() + "&eUse &f/portal schedule-open <dd.MM.yyyy> <HH:mm> &e(example: &f/portal schedule-open 31.12.2026 18:30&e).");
        else if (slot == 15) Msg.send(player, plugin.prefix() + "&eUse &f/portal schedule-close <dd.MM.yyyy> <HH:mm> &e(example: &f/portal schedule-close 31.12.2026 23:30&e).");
        else if (slot == 16) pm.cancelSchedule();
        else if (slot == 19) pm.setSoundEnabled(!pm.soundEnabled());
        else if (slot == 20) pm.setSoundType(next(SOUNDS, pm.getSoundType()));
        else if (slot == 22) pm.setCounterEnabledByDefault(!pm.counterEnabledByDefault());
        else if (slot == 23) pm.setCounterInterval(next(INTERVALS, pm.getCounterInterval()));

        // Runs for every slot that reaches this point, including slots no branch above matched.
        // startScheduledTasks is therefore called after each change, and also on clicks that
        // changed nothing.
        pm.startScheduledTasks();
        updateLive();
    }

    /**
     * Returns the entry after the one matching current, ignoring case. The loop stops one short of
     * the end, so the last entry and any unknown value both wrap to the first; for example,
     * "UI_TOAST_CHALLENGE_COMPLETE" gives "ENTITY_ENDERMAN_TELEPORT".
     */
    private String next(String[] values, String current) {
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i].equalsIgnoreCase(current)) return values[i + 1];
        }
        return values[0];
    }

    /**
     * Follows the same wrapping rule for intervals: 60 gives 100 and 200 gives 20. A typed value
     * that is not in the list, such as 75, also restarts at 20.
     */
    private int next(int[] values, int current) {
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] == current) return values[i + 1];
        }
        return values[0];
    }
}
