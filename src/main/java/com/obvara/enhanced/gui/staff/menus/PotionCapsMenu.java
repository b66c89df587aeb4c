/*
 * Shows one potion item per key in the plugin config's potions section and edits that potion's
 * entry when staff click it. updateLive rebuilds every item from the current config. onClick
 * writes the change, saves the config and calls updateLive, so the view always shows what was just
 * stored.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Per-potion level caps. Each entry's left-click toggles "enabled"; right-click
 * cycles the max-level from 1 to 4.
 */
public final class PotionCapsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    /**
     * Index i here is paired with SLOTS[i], so this list and SLOTS must stay the same length; a
     * potion added here without a new slot makes updateLive index past the end of SLOTS.
     */
    private static final List<String> POTIONS = List.of(
            "healing", "regeneration", "strength", "swiftness", "invisibility",
            "night_vision", "leaping", "slow_falling", "turtle_master",
            "fire_resistance", "weaving", "oozing", "infested", "poison"
    );

    // Two rows of seven slots, one per entry in POTIONS.
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};

    public PotionCapsMenu(EventsEnhanced plugin, Player player) {
        super(player, 45, "<dark_gray>Staff OS > Limiters > Potion Caps");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Rows 0 and 4 and the right-edge slots 17 and 26 are fillers; back and close then
        // overwrite slots 36 and 44 of the bottom filler row, so they must be placed after it.
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 36; i <= 44; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(26, ItemBuilder.filler());
        inventory.setItem(36, ItemBuilder.back());
        inventory.setItem(44, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        for (int i = 0; i < POTIONS.size(); i++) {
            String key = POTIONS.get(i);
            // Only poison is shown as a splash potion; every other key uses the drinkable potion
            // material.
            Material mat = key.equals("poison") ? Material.SPLASH_POTION : Material.POTION;
            inventory.setItem(SLOTS[i], potionItem(key, mat, displayName(key)));
        }
    }

    /**
     * Turns a snake_case key into title case: "slow_falling" splits into "slow" and "falling",
     * each is capitalised and followed by a space, and trim drops the last space to give "Slow
     * Falling". Each part must be non-empty because charAt(0) is read.
     */
    private String displayName(String key) {
        String[] parts = key.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(' ');
        }
        return sb.toString().trim();
    }

    private ItemStack potionItem(String key, Material mat, String name) {
        // A missing section shows as enabled with max level 2, the same defaults onClick reads, so
        // the first click acts on the values the player saw.
        ConfigurationSection entry = plugin.getConfig().getConfigurationSection("potions." + key);
        boolean enabled = entry == null || entry.getBoolean("enabled", true);
        int max = entry != null ? entry.getInt("max-level", 2) : 2;
        String color = enabled ? "&a" : "&c";
        return new ItemBuilder(mat)
                .name(color + name + ": " + (enabled ? "&aENABLED" : "&cBLOCKED"))
                .lore("&7Max level: &e" + max, "&8Left-click: toggle | Right-click: cycle max level (1-4)")
                .build();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Every click is cancelled before the slot is checked, so no menu item can be taken or
        // moved.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 36) { new LimitersMenu(plugin, player).open(); return; }
        if (slot == 44) { player.closeInventory(); return; }

        // Finds the clicked potion by a linear scan of SLOTS; clicks on fillers or empty slots
        // match nothing and do nothing.
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i] != slot) continue;
            String key = POTIONS.get(i);
            String base = "potions." + key;
            // Any click that is not a right-click falls to the toggle branch.
            if (event.isRightClick()) {
                int cur = plugin.getConfig().getInt(base + ".max-level", 2);
                // (cur % 4) + 1 wraps the level: 1 becomes 2, 2 becomes 3, 3 becomes 4 and 4
                // becomes 1. An out-of-range stored value such as 6 becomes 3, back inside 1-4.
                plugin.getConfig().set(base + ".max-level", (cur % 4) + 1);
            } else {
                boolean en = plugin.getConfig().getBoolean(base + ".enabled", true);
                plugin.getConfig().set(base + ".enabled", !en);
            }
            // Saving on every click stores the change at once; updateLive then redraws all items
            // from that config.
            plugin.saveConfig();
            updateLive();
            return;
        }
    }
}
