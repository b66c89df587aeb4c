/*
 * Shows and edits the combat settings held in the plugin config from a 27-slot staff menu.
 * updateLive reads four values, each with a default, and redraws slots 10, 12, 14 and 16. onClick
 * changes a value in one of three ways: it toggles a flag, steps through a preset array with
 * nextInt or nextStr, or asks for an exact number through the sign input manager. Each edit is
 * written to the shared config and saved, then updateLive redraws so the icons match what is
 * stored.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class CombatToolsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    /**
     * Cycle orders for the two duration fields, in seconds; nextInt walks them left to right and
     * wraps from the last entry back to the first.
     */
    private static final int[]      TAG_TIME_PRESETS    = {5, 10, 15, 20, 25, 30, 45, 60};
    private static final int[]      TAGGED_TIME_PRESETS = {10, 15, 30, 45, 60, 120};
    /**
     * Log-action cycle; stored values are compared without regard to case, so a stored "punish"
     * still advances to NONE.
     */
    private static final String[]   LOG_ACTION_OPTS     = {"KILL", "PUNISH", "NONE"};

    public CombatToolsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Combat Tools");
        this.plugin = plugin;
    }

    /**
     * Slots 10, 12, 14 and 16 are left to updateLive, so this only places the parts that never
     * change.
     */
    @Override public void renderInitial() {
        for (int i=0;i<=8;i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(9, ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply")
                .lore("&7Writes combat settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    /**
     * These defaults match the ones in onClick, so a missing key shows the same value a click
     * would start cycling from.
     */
    @Override public void updateLive() {
        boolean enabled   = plugin.getConfig().getBoolean("combat.enabled", true);
        int tagTime       = plugin.getConfig().getInt("combat.tag-duration-seconds", 15);
        int taggedTime    = plugin.getConfig().getInt("combat.tagged-duration-seconds", 30);
        String logAction  = plugin.getConfig().getString("combat-tools.log-action", "KILL");

        // Enable toggle
        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fCombat Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7Left-click to toggle on/off.").build());

        // Tag duration
        inventory.setItem(12, new ItemBuilder(Material.CLOCK)
                .name("&cCombat Tag Time: &f" + tagTime + "s")
                .lore("&7How long a player stays tagged.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value",
                        "&7Presets: 5, 10, 15, 20, 25, 30, 45, 60").build());

        // Tagged duration
        inventory.setItem(14, new ItemBuilder(Material.NAME_TAG)
                .name("&eTagged Duration: &f" + taggedTime + "s")
                .lore("&7How long a player stays tagged",
                        "&7after the combat timer expires.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value").build());

        // Log action
        inventory.setItem(16, new ItemBuilder(Material.TNT)
                .name("&4Combat Log Action: &f" + logAction)
                .lore("&7What happens when a tagged player logs.",
                        "&7Left-click to cycle: KILL → PUNISH → NONE").build());
    }

    @Override public void onClick(InventoryClickEvent e) {
        // Cancelled first so that no item can be taken from or placed into the menu, whichever
        // branch runs.
        e.setCancelled(true);
        int slot = e.getRawSlot();

        // Shift-clicks on the duration slots are checked before the switch; without the early
        // return they would fall into cases 12 and 14 and cycle the preset instead.
        if (e.isShiftClick() && slot == 12) {
            int current = plugin.getConfig().getInt("combat.tag-duration-seconds", 15);
            plugin.getSignInputManager().requestNumberInput(player, "Combat tag time",
                    current, value -> {
                        plugin.getConfig().set("combat.tag-duration-seconds", value);
                        plugin.saveConfig();
                        updateLive();
                    }, () -> new CombatToolsMenu(plugin, player).open());
            return;
        }

        if (e.isShiftClick() && slot == 14) {
            int current = plugin.getConfig().getInt("combat.tagged-duration-seconds", 30);
            plugin.getSignInputManager().requestNumberInput(player, "Tagged duration",
                    current, value -> {
                        plugin.getConfig().set("combat.tagged-duration-seconds", value);
                        plugin.saveConfig();
                        updateLive();
                    }, () -> new CombatToolsMenu(plugin, player).open());
            return;
        }

        switch (slot) {
            case 10 -> {
                plugin.getConfig().set("combat.enabled",
                        !plugin.getConfig().getBoolean("combat.enabled", true));
            }
            // Steps to the next preset: 15 becomes 20, 60 wraps to 5, and a hand-typed value that
            // is not a preset, such as 17, restarts at 5.
            case 12 -> {
                int cur = plugin.getConfig().getInt("combat.tag-duration-seconds", 15);
                plugin.getConfig().set("combat.tag-duration-seconds", nextInt(TAG_TIME_PRESETS, cur));
            }
            case 14 -> {
                int cur = plugin.getConfig().getInt("combat.tagged-duration-seconds", 30);
                plugin.getConfig().set("combat.tagged-duration-seconds", nextInt(TAGGED_TIME_PRESETS, cur));
            }
            // KILL becomes PUNISH, PUNISH becomes NONE, and NONE or any unknown text goes back to
            // KILL.
            case 16 -> {
                String cur = plugin.getConfig().getString("combat-tools.log-action", "KILL");
                plugin.getConfig().set("combat-tools.log-action", nextStr(LOG_ACTION_OPTS, cur));
            }
            case 18 -> { new MainStaffMenu(plugin, player).open(); }
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aCombat settings saved!"); }
            case 26 -> { player.closeInventory(); }
        }
        // Runs after every click, matched or not, so each toggle or cycle is persisted at once and
        // the icons are redrawn.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * The loop stops one short of the end, so a match on the last entry, or no match at all, falls
     * through to the first entry.
     */
    private int nextInt(int[] presets, int current) {
        for (int i=0;i<presets.length-1;i++) if (presets[i]==current) return presets[i+1];
        return presets[0];
    }
    /**
     * Uses the same wrap rule as nextInt, but matching ignores case and the result is the spelling
     * stored in opts.
     */
    private String nextStr(String[] opts, String current) {
        for (int i=0;i<opts.length-1;i++) if (opts[i].equalsIgnoreCase(current)) return opts[i+1];
        return opts[0];
    }
}
