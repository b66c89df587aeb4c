/*
 * Staff tab for combat restrictions on a 54-slot chest. Its inner 7x4 grid lists each material key
 * under combat.disabled-items, and slot 46 holds a pearl stasis prevention icon driven by three
 * config values. updateLive() clears the grid and the slot-to-material map, then rebuilds both
 * from the config, so each change made by a click shows on the next redraw. onClick() routes the
 * bottom-row controls first and treats any other slot found in the map as a removal.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Manages the {@code combat.disabled-items} config list. Add items by holding
 * them in your main hand and shift-clicking the green concrete slot. Click any
 * item icon to remove it from the list.
 */
public final class CombatDisabledItemsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;
    /**
     * Maps each grid slot to the material drawn there for the current layout; onClick reads it to
     * know what a click removes.
     */
    private final Map<Integer, Material> displayed = new HashMap<>();

    /**
     * Right-click advances through these in order. The last value, or any value not in the list,
     * wraps to 30.
     */
    private static final int[] FLIGHT_SECOND_PRESETS = {30, 60, 90, 120, 180, 300, 600};

    public CombatDisabledItemsMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Staff OS > Combat Disabled Items");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int s = 0; s < 9; s++) inventory.setItem(s, ItemBuilder.filler());
        for (int s = 45; s < 54; s++) inventory.setItem(s, ItemBuilder.filler());
        for (int row = 0; row < 4; row++) {
            // Fills columns 0 and 8 of rows 1 to 4 (slots 9, 17, 18, 26, 27, 35, 36, 44). This
            // leaves slots 10-16, 19-25, 28-34 and 37-43 for the list.
            inventory.setItem(9 + row * 9, ItemBuilder.filler());
            inventory.setItem(17 + row * 9, ItemBuilder.filler());
        }
        inventory.setItem(48, new ItemBuilder(Material.GREEN_CONCRETE)
                .name("&a&lAdd Disabled Item")
                .lore("&7Hold an item in your main hand.", "&7Shift-click to add it.",
                      "&7Armor automatically uses the armor-slot flag.")
                .build());
        inventory.setItem(49, ItemBuilder.back());
        inventory.setItem(50, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // The map and the 28 grid slots are cleared first, so an entry removed from the config
        // leaves no old icon and no clickable mapping.
        displayed.clear();
        // wipe existing item slots
        for (int r = 1; r <= 4; r++) {
            for (int c = 1; c <= 7; c++) {
                inventory.setItem(r * 9 + c, null);
            }
        }

        // Pearl stasis prevention: an on/off toggle, a combat-only scope toggle
        // and the numeric "max flight time" preset.
        boolean enabled = plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.enabled", false);
        // These defaults must match those in handleStasisClick, or the icon and the toggles would
        // disagree about an unset key.
        boolean combatOnly = plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.combat-only", true);
        int maxSeconds = plugin.getConfig().getInt("combat.pearl-stasis-prevention.max-flight-seconds", 120);
        inventory.setItem(46, new ItemBuilder(enabled ? Material.ENDER_EYE : Material.ENDER_PEARL)
                .name("&5Pearl Stasis Prevention: " + (enabled ? "&aON" : "&cOFF"))
                .lore("&7Cancels a pearl's teleport if it's been",
                      "&7in flight longer than &e" + maxSeconds + "s&7.",
                      "&7Scope: " + (combatOnly ? "&eOnly pearls thrown while combat-tagged" : "&eAll pearls"),
                      "&8Left-click: toggle on/off",
                      "&8Right-click: cycle max flight time",
                      "&8Shift-click: toggle combat-only scope")
                .build());
        ConfigurationSection cs = plugin.getConfig().getConfigurationSection("combat.disabled-items");
        // With no section, the stasis icon is still drawn and the grid stays empty.
        if (cs == null) { player.updateInventory(); return; }
        int slot = 10;
        for (String key : cs.getKeys(false)) {
            Material m = Material.matchMaterial(key);
            // Keys that are not material names are skipped without using up a slot.
            if (m == null) continue;
            displayed.put(slot, m);
            boolean armor = plugin.getItemManager().isCombatDisabledArmorSlot(m);
            inventory.setItem(slot, new ItemBuilder(m)
                    .name("&e" + m.name())
                    .lore("&7Armor slot: " + (armor ? "&aYES" : "&cNO"),
                          "&7Click to remove.")
                    .build());
            slot++;
            // Skips the right border and the next row's left border. After 16 the counter reaches
            // 17, which is 8 mod 9, so it jumps to 19. After 43 it jumps to 46, so the break ends
            // the loop once all 28 grid slots are used; any further keys are not shown.
            if (slot % 9 == 8) slot += 2;
            if (slot >= 44) break;
        }
        // Force a client resync.
        player.updateInventory();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 49) {
            new MainStaffMenu(plugin, player).open();
            return;
        }
        if (slot == 50) { player.closeInventory(); return; }
        // A plain click on slot 48 falls through to the map lookup, which finds nothing, so adding
        // needs a shift-click.
        if (slot == 48 && event.isShiftClick()) { handleAdd(); return; }
        if (slot == 46) { handleStasisClick(event); return; }
        Material m = displayed.get(slot);
        if (m != null) {
            plugin.getItemManager().removeCombatDisabledItem(m);
            Msg.send(player, plugin.prefix() + "&aRemoved &e" + m.name() + " &afrom combat-disabled items.");
            updateLive();
        }
    }

    private void handleStasisClick(InventoryClickEvent event) {
        // Shift is tested first, so a shift-right-click toggles the scope rather than cycling the
        // time.
        if (event.isShiftClick()) {
            boolean combatOnly = !plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.combat-only", true);
            plugin.getConfig().set("combat.pearl-stasis-prevention.combat-only", combatOnly);
        } else if (event.isRightClick()) {
            int current = plugin.getConfig().getInt("combat.pearl-stasis-prevention.max-flight-seconds", 120);
            int next = FLIGHT_SECOND_PRESETS[0];
            // The loop stops one short so that i + 1 stays in range. For example, 120 gives 180,
            // while 600 or a hand-set 45 falls back to 30.
            for (int i = 0; i < FLIGHT_SECOND_PRESETS.length - 1; i++) {
                if (FLIGHT_SECOND_PRESETS[i] == current) { next = FLIGHT_SECOND_PRESETS[i + 1]; break; }
            }
            plugin.getConfig().set("combat.pearl-stasis-prevention.max-flight-seconds", next);
        } else {
            boolean enabled = !plugin.getConfig().getBoolean("combat.pearl-stasis-prevention.enabled", false);
            plugin.getConfig().set("combat.pearl-stasis-prevention.enabled", enabled);
        }
        // Each change is written to the plugin's config.yml at once, then the icon is redrawn from
        // the new values.
        plugin.saveConfig();
        updateLive();
    }

    private void handleAdd() {
        Material m = player.getInventory().getItemInMainHand().getType();
        if (m.isAir()) {
            Msg.send(player, plugin.prefix() + "&cHold the item you want to disable in your main hand first.");
            return;
        }
        if (plugin.getItemManager().isCombatDisabled(m)) {
            Msg.send(player, plugin.prefix() + "&e" + m.name() + " &cis already combat-disabled.");
            return;
        }
        // Armor is judged by name: DIAMOND_HELMET or ELYTRA gets the armor-slot flag, while SHIELD
        // does not.
        boolean isArmor = m == Material.ELYTRA
                || m.name().endsWith("_HELMET") || m.name().endsWith("_CHESTPLATE")
                || m.name().endsWith("_LEGGINGS") || m.name().endsWith("_BOOTS");
        plugin.getItemManager().addCombatDisabledItem(m, isArmor);
        Msg.send(player, plugin.prefix() + "&aAdded &e" + m.name() + " &ato combat-disabled items.");
        updateLive();
    }
}
