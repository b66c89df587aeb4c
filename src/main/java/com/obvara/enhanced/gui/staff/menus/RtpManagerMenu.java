/*
 * Edits the random-teleport settings under the rtp section of the plugin config from a 27-slot
 * staff tab. updateLive reads six keys with their defaults and draws one item per setting. On a
 * shift-click onClick asks for an exact number through the sign input manager. On a plain click it
 * toggles the module or advances a value to its next preset. Every plain-click path ends by saving
 * the config and redrawing, so a cycled value is written at once; the save button in slot 22 saves
 * again and confirms in chat.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class RtpManagerMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;
    /**
     * Left-click cycle orders: nextPreset walks each array in order and wraps to its first entry,
     * so the values must be listed in the order they should appear.
     */
    private static final int[] RADIUS_PRESETS   = {500, 1000, 1500, 2500, 5000, 10000};
    private static final int[] COOLDOWN_PRESETS = {0, 30, 60, 120, 180, 300, 600, 1800, 3600};
    private static final int[] DELAY_PRESETS    = {0, 1, 2, 3, 5, 8, 10};
    private static final int[] MIN_RADIUS_PRESETS = {0, 100, 250, 500, 1000};
    private static final int[] ATTEMPT_PRESETS  = {5, 10, 20, 30, 50};

    public RtpManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > RTP Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply")
            .lore("&7Writes RTP settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // These defaults match the ones in onClick's cycle code; if they differed, a missing key
        // would display one value but cycle from another.
        boolean enabled     = plugin.getConfig().getBoolean("rtp.enabled", true);
        int radius          = plugin.getConfig().getInt("rtp.radius", 2500);
        int minRadius       = plugin.getConfig().getInt("rtp.min-radius", 250);
        int maxAttempts     = plugin.getConfig().getInt("rtp.max-attempts", 30);
        // Cooldown and delay are read as long here but cast to int before cycling in onClick.
        long cooldown       = plugin.getConfig().getLong("rtp.cooldown-seconds", 300);
        long delay          = plugin.getConfig().getLong("rtp.teleport-delay-seconds", 3);

        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("&fRTP Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
            .lore("&7Left-click to toggle.").build());
        inventory.setItem(11, new ItemBuilder(Material.COMPASS)
            .name("&eMax Radius: &f" + radius)
            .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                  "&7Presets: 500, 1000, 1500, 2500, 5000, 10000")
            .build());
        inventory.setItem(12, new ItemBuilder(Material.IRON_NUGGET)
            .name("&eMin Radius: &f" + minRadius)
            .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                  "&7Presets: 0, 100, 250, 500, 1000")
            .build());
        // The lore lists only the first seven presets; the array also holds 1800 and 3600.
        inventory.setItem(14, new ItemBuilder(Material.CLOCK)
            .name("&eCooldown: &f" + cooldown + "s")
            .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                  "&7Presets: 0, 30, 60, 120, 180, 300, 600\u2026")
            .build());
        inventory.setItem(15, new ItemBuilder(Material.FEATHER)
            .name("&eTeleport Delay: &f" + delay + "s")
            .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                  "&7Presets: 0, 1, 2, 3, 5, 8, 10")
            .build());
        inventory.setItem(16, new ItemBuilder(Material.PAPER)
            .name("&eMax Attempts: &f" + maxAttempts)
            .lore("&7Left-click to cycle.", "&8Shift-click: type an exact value",
                  "&7Presets: 5, 10, 20, 30, 50")
            .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // A shift-click on a slot not listed below gives a null key and falls through to the
        // plain-click switch, so shift-clicking slot 10 still toggles the module.
        if (event.isShiftClick()) {
            String key = switch (slot) {
                case 11 -> "rtp.radius";
                case 12 -> "rtp.min-radius";
                case 14 -> "rtp.cooldown-seconds";
                case 15 -> "rtp.teleport-delay-seconds";
                case 16 -> "rtp.max-attempts";
                default -> null;
            };
            if (key != null) {
                // Unlike updateLive, no fallback value is given here; the prompt is seeded with
                // whatever getInt returns for the key.
                int current = plugin.getConfig().getInt(key);
                // The prompt label is the key's last segment, so "rtp.max-attempts" becomes
                // "max-attempts". A submitted value is set, saved and drawn into this menu, while
                // cancelling opens a fresh RtpManagerMenu.
                plugin.getSignInputManager().requestNumberInput(player, key.substring(key.lastIndexOf('.') + 1), current,
                    value -> { plugin.getConfig().set(key, value); plugin.saveConfig(); updateLive(); },
                    () -> new RtpManagerMenu(plugin, player).open());
                // Returning skips the save and redraw at the end; the input callback does both
                // once a value arrives.
                return;
            }
        }
        switch (slot) {
            // The toggle uses the same true default as the display, so a missing key becomes false
            // on the first click.
            case 10 -> plugin.getConfig().set("rtp.enabled", !plugin.getConfig().getBoolean("rtp.enabled", true));
            case 11 -> plugin.getConfig().set("rtp.radius", nextPreset(RADIUS_PRESETS, plugin.getConfig().getInt("rtp.radius", 2500)));
            case 12 -> plugin.getConfig().set("rtp.min-radius", nextPreset(MIN_RADIUS_PRESETS, plugin.getConfig().getInt("rtp.min-radius", 250)));
            case 14 -> plugin.getConfig().set("rtp.cooldown-seconds", nextPreset(COOLDOWN_PRESETS, (int)plugin.getConfig().getLong("rtp.cooldown-seconds", 300)));
            case 15 -> plugin.getConfig().set("rtp.teleport-delay-seconds", nextPreset(DELAY_PRESETS, (int)plugin.getConfig().getLong("rtp.teleport-delay-seconds", 3)));
            case 16 -> plugin.getConfig().set("rtp.max-attempts", nextPreset(ATTEMPT_PRESETS, plugin.getConfig().getInt("rtp.max-attempts", 30)));
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aRTP settings saved!"); }
            case 26 -> player.closeInventory();
        }
        // Runs after every branch, including back and close, so each toggled or cycled value is
        // persisted right away rather than waiting for slot 22.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * Returns the entry after the first match of current. The last entry, or any value not in the
     * array such as a typed 777, wraps to presets[0]. Example with RADIUS_PRESETS: 2500 gives
     * 5000, and 10000 gives 500.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++) if (presets[i] == current) return presets[i + 1];
        return presets[0];
    }
}
