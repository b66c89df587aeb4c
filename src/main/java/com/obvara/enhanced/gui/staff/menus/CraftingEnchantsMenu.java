/*
 * Lets staff toggle netherite armor and tool crafting and edit the list of blocked enchantments,
 * all stored in the plugin config. Slot 10 flips one of two booleans depending on the mouse
 * button. Slot 11 opens a book prompt whose text is parsed into a list of upper-case names. Both
 * paths save the config and call updateLive, which rebuilds the two icons from the stored values.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class CraftingEnchantsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public CraftingEnchantsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Limiters > Crafting & Enchants");
        this.plugin = plugin;
    }

    /**
     * The top and bottom rows are filled first so that the back and close buttons placed next
     * overwrite the fillers in slots 18 and 26.
     */
    @Override public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override public void updateLive() {
        boolean armorEnabled = plugin.getConfig().getBoolean("items.crafting.netherite-armor-enabled", true);
        boolean toolsEnabled = plugin.getConfig().getBoolean("items.crafting.netherite-tools-enabled", true);

        inventory.setItem(10, new ItemBuilder(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE)
                .name("&7Netherite Crafting")
                .lore("&7Armor: " + (armorEnabled ? "&aALLOWED" : "&cBLOCKED"),
                        "&7Tools: " + (toolsEnabled ? "&aALLOWED" : "&cBLOCKED"),
                        "&8Left-click: toggle armor", "&8Right-click: toggle tools").build());

        inventory.setItem(11, new ItemBuilder(Material.ENCHANTED_BOOK)
                .name("&dEnchant Disabler")
                .lore("&7Blocked enchants: " + String.join(", ", plugin.getConfig().getStringList("items.disabled-enchants")),
                        "&7Click to edit.", "&8Format: MENDING, UNBREAKING").build());
    }

    @Override public void onClick(InventoryClickEvent e) {
        e.setCancelled(true);
        int slot = e.getRawSlot();
        if (slot == 18) { new LimitersMenu(plugin, player).open(); return; }
        if (slot == 26) { player.closeInventory(); return; }
        if (slot == 10) {
            // Right-click flips the tools flag and any other click flips the armor flag; both read
            // with a default of true, so the first click on a missing key stores false.
            if (e.isRightClick()) plugin.getConfig().set("items.crafting.netherite-tools-enabled", !plugin.getConfig().getBoolean("items.crafting.netherite-tools-enabled", true));
            else plugin.getConfig().set("items.crafting.netherite-armor-enabled", !plugin.getConfig().getBoolean("items.crafting.netherite-armor-enabled", true));
            plugin.saveConfig(); updateLive(); return;
        }
        if (slot == 11) { promptEnchantList(); }
    }

    private void promptEnchantList() {
        String current = String.join(", ", plugin.getConfig().getStringList("items.disabled-enchants"));
        plugin.getBookInputManager().request(player, "Blocked enchants", current, value -> {
            // The text is split on commas, trimmed, upper-cased and stripped of blanks: "mending,
            // ,unbreaking " becomes [MENDING, UNBREAKING], and empty input stores an empty list.
            List<String> blocked = Arrays.stream(value.split(","))
                    .map(String::trim).map(String::toUpperCase).filter(s -> !s.isEmpty()).toList();
            plugin.getConfig().set("items.disabled-enchants", blocked);
            plugin.saveConfig(); updateLive();
        }, () -> new CraftingEnchantsMenu(plugin, player).open());
    }
}
