/*
 * Builds a 54-slot staff inventory for the tab list settings: renderInitial draws the fixed border
 * and buttons, then updateLive draws every button that shows a config value. onClick maps each
 * slot to a config path, writes and saves the new value at once, pushes it to online players
 * through the tab manager and redraws. Free text and exact numbers are handed to the book and sign
 * input managers with a callback that writes the result and a second one that reopens a fresh copy
 * of this menu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class TabManagerMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    /**
     * Update-interval presets in ticks, stepped through in order by left-clicks on slot 11; a
     * value outside this list restarts at 10.
     */
    private static final int[] INTERVALS = {10, 20, 40, 60, 100, 200};
    /**
     * Legacy color codes for the unified color, cycled by slot 13 in this order.
     */
    private static final String[] COLORS = {"&a", "&b", "&e", "&6", "&c", "&d", "&f", "&7"};

    public TabManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Staff OS > Tab & Ranks");
        this.plugin = plugin;
    }

    @Override public void renderInitial() {
        // Fills the top and bottom rows with filler; slots 45, 49 and 53 are then overwritten with
        // the back, reload and close buttons.
        for (int i = 0; i < 9; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 45; i < 54; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(49, new ItemBuilder(Material.EMERALD).name("&a&lReload & Apply").lore("&7Reload tab settings and refresh", "&7all online players immediately.").build());
        inventory.setItem(53, ItemBuilder.close());
        updateLive();
    }

    @Override public void updateLive() {
        // The module state comes from the tab manager, while the other values are read straight
        // from config with the same fallbacks the click handler uses.
        boolean enabled = plugin.getTabManager().isEnabled();
        int interval = plugin.getConfig().getInt("tab.tablist.update-interval", 20);
        String unified = plugin.getConfig().getString("tab.settings.unified-color", "&b");
        boolean coords = plugin.getConfig().getBoolean("tab.settings.show-coordinates", true);
        boolean discordEnabled = plugin.getConfig().getBoolean("tab.links.discord.enabled", true);
        boolean shopEnabled = plugin.getConfig().getBoolean("tab.links.shop.enabled", true);

        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&fTab Module: " + (enabled ? "&aENABLED" : "&cDISABLED")).lore("&7Click to toggle immediately.").build());
        inventory.setItem(11, new ItemBuilder(Material.CLOCK).name("&eUpdate Interval: &f" + interval + " ticks").lore("&7Left-click to cycle.", "&8Shift-click: type an exact number", "&7Presets: 10, 20, 40, 60, 100, 200").build());
        inventory.setItem(12, new ItemBuilder(Material.COMPASS).name("&eCoordinates: " + (coords ? "&aSHOWN" : "&cHIDDEN")).lore("&7Click to toggle.").build());
        inventory.setItem(13, new ItemBuilder(Material.LEATHER_CHESTPLATE).name("&eUnified Color: " + unified).lore("&7Click to cycle the color palette.").build());
        inventory.setItem(14, new ItemBuilder(Material.NAME_TAG).name("&eServer Name: &f" + value("tab.server.name", "Your server")).lore("&7Click to edit.", "&8Shift-click: type a new value").build());
        inventory.setItem(15, new ItemBuilder(Material.WRITABLE_BOOK).name("&eHeader Template").lore("&7Click to edit the four-line template.", "&8Shift-click: type a new value").build());
        inventory.setItem(16, new ItemBuilder(Material.WRITABLE_BOOK).name("&eFooter Template").lore("&7Click to edit the four-line template.", "&8Shift-click: type a new value").build());
        inventory.setItem(19, new ItemBuilder(discordEnabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&eDiscord Link: " + (discordEnabled ? "&aENABLED" : "&cDISABLED")).lore("&7Click to toggle.").build());
        inventory.setItem(20, new ItemBuilder(Material.PAPER).name("&eDiscord URL").lore("&7Click to edit.", "&8Shift-click: type a new value").build());
        inventory.setItem(21, new ItemBuilder(Material.PAPER).name("&eShop URL").lore("&7Click to edit.", "&8Shift-click: type a new value").build());
        inventory.setItem(26, new ItemBuilder(shopEnabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&eShop Link: " + (shopEnabled ? "&aENABLED" : "&cDISABLED")).lore("&7Click to toggle.").build());
        inventory.setItem(22, new ItemBuilder(Material.GRASS_BLOCK).name("&2Overworld Color").lore("&7Current: " + value("tab.colors.worlds.overworld", "&a"), "&7Click to edit.").build());
        inventory.setItem(23, new ItemBuilder(Material.NETHERRACK).name("&cNether Color").lore("&7Current: " + value("tab.colors.worlds.nether", "&c"), "&7Click to edit.").build());
        inventory.setItem(24, new ItemBuilder(Material.END_STONE).name("&5The End Color").lore("&7Current: " + value("tab.colors.worlds.the_end", "&5"), "&7Click to edit.").build());
        inventory.setItem(25, new ItemBuilder(Material.STONE).name("&7Default World Color").lore("&7Current: " + value("tab.colors.worlds.default", "&7"), "&7Click to edit.").build());
        // The ping list is built as one string with embedded newlines and passed as a single lore
        // entry ahead of the click hint.
        inventory.setItem(28, new ItemBuilder(Material.REDSTONE).name("&cPing Thresholds").lore(pingLore(), "&7Click to open editor.").build());
        inventory.setItem(29, new ItemBuilder(Material.ARMOR_STAND).name("&bManage Ranks").lore("&7Create, edit, delete, and reorder", "&7native tab-list ranks.", "&7Click to open.").build());
        inventory.setItem(31, new ItemBuilder(Material.BOOK).name("&fLive Preview").lore("&7Your current tab output is active", "&7above this menu. Check the tab list", "&7while changing settings.").build());
    }

    @Override public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        boolean shift = event.isShiftClick();
        // Navigation and reload slots return early and skip the player refresh at the end.
        if (slot == 45) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 53) { player.closeInventory(); return; }
        // Reloads the whole plugin, then redraws so the buttons reflect the reloaded config.
        if (slot == 49) { plugin.reloadAll(); updateLive(); return; }

        if (slot == 10) {
            // Flips the config flag rather than the tab manager's state, saves it, then starts or
            // stops the periodic updater to match.
            boolean next = !plugin.getConfig().getBoolean("tab.settings.enabled", true);
            plugin.getConfig().set("tab.settings.enabled", next); plugin.saveConfig();
            if (next) plugin.getTabManager().startUpdater(); else plugin.getTabManager().stopUpdater();
        } else if (slot == 11 && shift) {
            // Shift-click asks for an exact tick count; the result is clamped to at least 1
            // (typing 0 stores 1), saved, and the updater restarted so the new interval takes
            // effect. The second callback reopens a new menu instance.
            plugin.getSignInputManager().requestNumberInput(player, "Update ticks", plugin.getConfig().getInt("tab.tablist.update-interval", 20), value -> { plugin.getConfig().set("tab.tablist.update-interval", Math.max(1, value.intValue())); plugin.saveConfig(); plugin.getTabManager().startUpdater(); }, () -> new TabManagerMenu(plugin, player).open());
            return;
        } else if (slot == 11) {
            // Steps to the next preset, e.g. 20 becomes 40 and 200 wraps to 10, then restarts the
            // updater with it.
            plugin.getConfig().set("tab.tablist.update-interval", next(INTERVALS, plugin.getConfig().getInt("tab.tablist.update-interval", 20))); plugin.saveConfig(); plugin.getTabManager().startUpdater();
        } else if (slot == 12) set("tab.settings.show-coordinates", !plugin.getConfig().getBoolean("tab.settings.show-coordinates", true));
        else if (slot == 13) set("tab.settings.unified-color", next(COLORS, value("tab.settings.unified-color", "&b")));
        else if (slot == 19) set("tab.links.discord.enabled", !plugin.getConfig().getBoolean("tab.links.discord.enabled", true));
        else if (slot == 26) set("tab.links.shop.enabled", !plugin.getConfig().getBoolean("tab.links.shop.enabled", true));
        else if (slot == 28) new PingThresholdMenu(plugin, player).open();
        else if (slot == 29) new RanksManagerMenu(plugin, player).open();
        else {
            // Slots edited as free text map to their config path; any other slot gives null and
            // falls through to the refresh below.
            String path = switch (slot) {
                case 14 -> "tab.server.name";
                case 15 -> "tab.format.header";
                case 16 -> "tab.format.footer";
                case 20 -> "tab.links.discord.url";
                case 21 -> "tab.links.shop.url";
                case 22 -> "tab.colors.worlds.overworld";
                case 23 -> "tab.colors.worlds.nether";
                case 24 -> "tab.colors.worlds.the_end";
                case 25 -> "tab.colors.worlds.default";
                default -> null;
            };
            if (path != null) {
                // The prompt label is the last path segment, e.g. tab.colors.worlds.the_end gives
                // the_end, and the current value falls back to an empty string. The text callback
                // only writes and saves the path; it does not call the tab manager or redraw.
                plugin.getBookInputManager().request(player, path.substring(path.lastIndexOf('.') + 1), value(path, ""), text -> set(path, text), () -> new TabManagerMenu(plugin, player).open());
                return;
            }
        }
        // Reached by every toggle and cycle above and by slots that opened a submenu or matched
        // nothing: all online players' tab lists are rebuilt and this inventory redrawn.
        plugin.getTabManager().updateAllPlayers();
        updateLive();
    }

    /**
     * Every write goes through here, so each change is saved to disk immediately rather than on a
     * separate save action.
     */
    private void set(String path, Object value) { plugin.getConfig().set(path, value); plugin.saveConfig(); }
    private String value(String path, String fallback) { return plugin.getConfig().getString(path, fallback); }
    /**
     * Returns the element after the one equal to current; the loop stops before the last index, so
     * the last preset and any unlisted value both return the first, e.g. 200 or 35 gives 10.
     */
    private int next(int[] values, int current) { for (int i = 0; i < values.length - 1; i++) if (values[i] == current) return values[i + 1]; return values[0]; }
    /**
     * Same cycling for color codes, compared with equals: &7 wraps to &a, and a code not in the
     * list such as &9 also restarts at &a.
     */
    private String next(String[] values, String current) { for (int i = 0; i < values.length - 1; i++) if (values[i].equals(current)) return values[i + 1]; return values[0]; }
    /**
     * Appends one line per map in tab.colors.ping from its max and color entries; a missing key
     * appends the text null, and an empty or absent list leaves only the heading.
     */
    private String pingLore() { StringBuilder out = new StringBuilder("&7Editable max-ms/color list."); for (Map<?, ?> entry : plugin.getConfig().getMapList("tab.colors.ping")) out.append("\n&8≤ ").append(entry.get("max")).append("ms: ").append(entry.get("color")); return out.toString(); }
}
