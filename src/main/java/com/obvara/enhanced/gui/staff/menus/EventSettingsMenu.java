/*
 * Edits hunt and crown event settings in a 54-slot menu: particle toggles, sound presets,
 * first-event times, cycle lengths and the crown holder movement lock. renderInitial frames the
 * menu with filler and the back, save and close buttons, then updateLive draws each setting from
 * the live config. Toggles and sound cycling change the config in onClick and are saved and
 * redrawn by the shared tail of that method. The four numeric fields instead go through a text
 * sign prompt, which validates and saves on its own.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class EventSettingsMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    /**
     * The array order is the cycle order used by nextSound, and the first entry is the default
     * when no sound is set.
     */
    private static final String[] HUNT_SOUNDS = {
        "ENTITY_WOLF_HOWL", "ENTITY_WITHER_SPAWN",
        "ENTITY_LIGHTNING_BOLT_THUNDER", "UI_TOAST_CHALLENGE_COMPLETE",
        "ENTITY_ENDER_DRAGON_GROWL", "ENTITY_RAVAGER_CELEBRATE"
    };
    /**
     * Several names also appear in HUNT_SOUNDS, but this list is cycled separately for the crown.
     */
    private static final String[] CROWN_SOUNDS = {
        "ENTITY_ENDER_DRAGON_GROWL", "ENTITY_EXPERIENCE_ORB_PICKUP",
        "UI_TOAST_CHALLENGE_COMPLETE", "ENTITY_PLAYER_LEVELUP",
        "ENTITY_WOLF_HOWL", "ENTITY_RAVAGER_CELEBRATE"
    };

    public EventSettingsMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Staff OS > Event Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        // Row 36 to 44 is filled here, but updateLive runs afterward, and its items at 37, 39 and
        // 41 replace those fillers.
        for (int i = 36; i <= 44; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(9, ItemBuilder.filler()); inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.filler()); inventory.setItem(26, ItemBuilder.filler());
        inventory.setItem(27, ItemBuilder.filler()); inventory.setItem(35, ItemBuilder.filler());

        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(49, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply").lore("&7Writes event settings to config.yml.").build());
        inventory.setItem(53, ItemBuilder.close());

        updateLive();
    }

    @Override
    public void updateLive() {
        boolean huntParticles = plugin.getConfig().getBoolean("events.hunt.particles", true);
        // Sounds are kept as plain strings, so whatever is stored is shown even if it is not one
        // of the presets.
        String huntSound = plugin.getConfig().getString("events.hunt.sound", HUNT_SOUNDS[0]);
        boolean crownParticles = plugin.getConfig().getBoolean("events.crown.particles", true);
        String crownSound = plugin.getConfig().getString("events.crown.sound", CROWN_SOUNDS[0]);

        inventory.setItem(10, new ItemBuilder(Material.BLAZE_POWDER).name("&6&lHunt Particles: " + (huntParticles ? "&aON" : "&cOFF"))
                .lore("&7Show particles at hunt event start.", "&7Left-click to toggle.").build());
        inventory.setItem(12, new ItemBuilder(Material.NOTE_BLOCK).name("&6Hunt Sound: &f" + huntSound)
                .lore("&7Sound played when Hunt starts.", "&7Left-click to cycle through presets.", "&7Cycle: " + String.join(" → ", HUNT_SOUNDS)).build());

        inventory.setItem(19, new ItemBuilder(Material.GLOWSTONE_DUST).name("&e&lCrown Particles: " + (crownParticles ? "&aON" : "&cOFF"))
                .lore("&7Show particles at crown event start.", "&7Left-click to toggle.").build());
        inventory.setItem(21, new ItemBuilder(Material.NOTE_BLOCK).name("&eCrown Sound: &f" + crownSound)
                .lore("&7Sound played when Crown starts.", "&7Left-click to cycle through presets.", "&7Cycle: " + String.join(" → ", CROWN_SOUNDS)).build());

        // Start times are shown as raw epoch seconds; an unset key shows 0.
        inventory.setItem(28, new ItemBuilder(Material.CLOCK)
                .name("&6Hunt Start Time: &f" + plugin.getConfig().getLong("hunt.first-event-time", 0L))
                .lore("&7Epoch seconds; click to edit.").build());
        inventory.setItem(30, new ItemBuilder(Material.CLOCK)
                .name("&6Hunt Cycle: &f" + plugin.getConfig().getLong("hunt.cycle-hours", 4L) + "h")
                .lore("&7Hours between events; click to edit.").build());
        inventory.setItem(37, new ItemBuilder(Material.CLOCK)
                .name("&eCrown Start Time: &f" + plugin.getConfig().getLong("crown.first-event-time", 0L))
                .lore("&7Epoch seconds; click to edit.").build());
        // The crown cycle defaults to 0 hours, while the hunt cycle defaults to 4.
        inventory.setItem(39, new ItemBuilder(Material.CLOCK)
                .name("&eCrown Cycle: &f" + plugin.getConfig().getLong("crown.cycle-hours", 0L) + "h")
                .lore("&7Hours between events; click to edit.").build());

        // Holder movement lock toggle
        boolean holderRestrict = plugin.getConfig().getBoolean("crown.holder-restrictions.enabled", true);
        inventory.setItem(41, new ItemBuilder(Material.IRON_BARS)
                .name("&eHolder Movement Lock: " + (holderRestrict ? "&aON" : "&cOFF"))
                .lore("&7Blocks /tpa, /home, /spawn, /lobby,", "&7and accepting team warps for the",
                        "&7crown holder. One /rtp still allowed.", "&7Left-click to toggle.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Arrow-form cases don't fall through; each toggle or cycle only changes the in-memory
        // config before the shared save below.
        switch (slot) {
            case 10 -> plugin.getConfig().set("events.hunt.particles", !plugin.getConfig().getBoolean("events.hunt.particles", true));
            case 12 -> plugin.getConfig().set("events.hunt.sound", nextSound(HUNT_SOUNDS, plugin.getConfig().getString("events.hunt.sound", HUNT_SOUNDS[0])));
            case 19 -> plugin.getConfig().set("events.crown.particles", !plugin.getConfig().getBoolean("events.crown.particles", true));
            case 21 -> plugin.getConfig().set("events.crown.sound", nextSound(CROWN_SOUNDS, plugin.getConfig().getString("events.crown.sound", CROWN_SOUNDS[0])));
            // The numeric cases return early, so the prompt callback, not the tail below, does the
            // save and redraw.
            case 28 -> { requestNumber("hunt.first-event-time", plugin.getConfig().getLong("hunt.first-event-time", 0L)); return; }
            case 30 -> { requestNumber("hunt.cycle-hours", plugin.getConfig().getLong("hunt.cycle-hours", 4L)); return; }
            case 37 -> { requestNumber("crown.first-event-time", plugin.getConfig().getLong("crown.first-event-time", 0L)); return; }
            case 39 -> { requestNumber("crown.cycle-hours", plugin.getConfig().getLong("crown.cycle-hours", 0L)); return; }
            case 41 -> plugin.getConfig().set("crown.holder-restrictions.enabled", !plugin.getConfig().getBoolean("crown.holder-restrictions.enabled", true));
            case 45 -> new MainStaffMenu(plugin, player).open();
            case 49 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aEvent settings saved to config.yml!"); }
            case 53 -> player.closeInventory();
            default -> { }
        }
        // Runs for every case that doesn't return, including back, save, close and unmapped slots.
        // Toggles are therefore saved the moment they are clicked, and Save & Apply only repeats
        // this save.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * Seeds the sign with the current value clamped to at least 0, so a stored -3 appears as "0".
     * Input "12" is stored as 12, while "-5" and "abc" both send the error message and leave the
     * config unchanged. Cancelling opens a fresh EventSettingsMenu.
     */
    private void requestNumber(String path, long current) {
        plugin.getTextSignInputManager().request(player, "Enter value", String.valueOf(Math.max(0L, current)), input -> {
            long value;
            try {
                value = Long.parseLong(input);
                // Negative input is sent to the same handler as unparseable text, so one message
                // covers both cases.
                if (value < 0L) throw new NumberFormatException();
            } catch (NumberFormatException ex) {
                Msg.send(player, plugin.prefix() + "&cPlease enter a valid non-negative whole number.");
                return;
            }
            plugin.getConfig().set(path, value);
            plugin.saveConfig();
            updateLive();
        }, () -> new EventSettingsMenu(plugin, player).open());
    }

    /**
     * Looks for current among all but the last preset, ignoring case, and returns the entry after
     * it. The last preset, a null, or any unknown value finds no match and returns opts[0], so the
     * cycle wraps. With HUNT_SOUNDS, "entity_wolf_howl" gives ENTITY_WITHER_SPAWN, and
     * ENTITY_RAVAGER_CELEBRATE gives ENTITY_WOLF_HOWL.
     */
    private String nextSound(String[] opts, String current) {
        for (int i = 0; i < opts.length - 1; i++) {
            if (opts[i].equalsIgnoreCase(current)) return opts[i + 1];
        }
        return opts[0];
    }
}
