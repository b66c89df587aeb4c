/*
 * Edits one custom item, keyed by its material, through the item manager in a 54-slot menu.
 * updateLive reads the name, lore, damage multiplier and enchantments from the manager and draws
 * one button per field. onClick turns each button into a book or sign prompt whose callback writes
 * the new value back through the manager. The material field is the key for every read and write,
 * and it changes when the material itself is edited; each prompt's cancel callback opens a new
 * editor for the current material.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.ItemManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class CustomItemEditorMenu extends LiveGUI {
    /**
     * Not final because the material edit replaces it; the callbacks read this field when they
     * run, so they use whatever material is current at that moment.
     */
    private Material material;

    public CustomItemEditorMenu(EventsEnhanced plugin, Player player, Material material) {
        super(player, 54, "&8&lCustom Item Editor");
        this.material = material;
    }

    @Override
    public void renderInitial() {
        updateLive();
    }

    @Override
    public void updateLive() {
        ItemManager items = plugin.getItemManager();
        // Every slot is reset to filler before the fields are drawn, so nothing from an earlier
        // draw stays behind.
        for (int i = 0; i < 54; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(4, new ItemBuilder(material).name("&b&lCustom Item Editor")
                .lore("&7Material: &f" + material.name(), "&7Click a field to edit it.").build());
        inventory.setItem(20, new ItemBuilder(Material.NAME_TAG).name("&e&lName")
                .lore("&7Current: &f" + display(items.getCustomItemName(material)), "&eClick &7to edit.").build());
        // Lore lines are joined with newlines and display puts them on one line, so ["A", "B"]
        // appears as "A | B".
        inventory.setItem(22, new ItemBuilder(Material.PAPER).name("&e&lLore")
                .lore("&7Current: &f" + display(String.join("\n", items.getCustomItemLore(material))), "&eClick &7to edit.").build());
        inventory.setItem(24, new ItemBuilder(Material.ITEM_FRAME).name("&e&lMaterial")
                .lore("&7Current: &f" + material.name(), "&eClick &7to edit.").build());
        inventory.setItem(26, new ItemBuilder(Material.DIAMOND_SWORD).name("&e&lDamage Multiplier")
                .lore("&7Current: &f" + items.getCustomItemDamageMultiplier(material), "&eClick &7to edit.").build());
        inventory.setItem(30, new ItemBuilder(Material.ENCHANTED_BOOK).name("&e&lEnchantments")
                .lore("&7Current: &f" + enchantmentSummary(items.getCustomItemEnchantments(material)), "&eClick &7to add.").build());
        inventory.setItem(32, new ItemBuilder(Material.BARRIER).name("&c&lRemove Enchantment")
                .lore("&7Click to remove one enchantment.").build());
        inventory.setItem(49, ItemBuilder.back());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        ItemManager items = plugin.getItemManager();
        if (slot == 49) {
            new CustomItemListMenu(plugin, player).open();
            return;
        }
        if (slot == 20) {
            String current = items.getCustomItemName(material);
            plugin.getBookInputManager().request(player, "Name", current,
                    value -> items.setCustomItemName(material, value),
                    () -> new CustomItemEditorMenu(plugin, player, material).open());
            return;
        }
        if (slot == 22) {
            String current = String.join("\n", items.getCustomItemLore(material));
            plugin.getBookInputManager().request(player, "Lore", current,
                    value -> items.setCustomItemLore(material, value),
                    () -> new CustomItemEditorMenu(plugin, player, material).open());
            return;
        }
        // Material.matchMaterial returns null for a name it does not recognise; both null and AIR
        // are refused with a message, and the stored item is left as it was.
        if (slot == 24) {
            plugin.getBookInputManager().request(player, "Material", material.name(), value -> {
                Material replacement = Material.matchMaterial(value.trim());
                if (replacement == null || replacement == Material.AIR) {
                    Msg.send(player, plugin.prefix() + "&cUnknown material. Value unchanged.");
                    return;
                }
                // The manager is called before the field is reassigned, so it still receives the
                // old material as its first argument.
                items.changeCustomItemMaterial(material, replacement);
                material = replacement;
            }, () -> new CustomItemEditorMenu(plugin, player, material).open());
            return;
        }
        if (slot == 26) {
            plugin.getSignInputManager().requestNumberInput(player, "Damage Multiplier",
                    items.getCustomItemDamageMultiplier(material),
                    value -> items.setCustomItemDamageMultiplier(material, value.doubleValue()),
                    () -> new CustomItemEditorMenu(plugin, player, material).open());
            return;
        }
        // Two prompts run in a chain: the book asks for the enchantment name, and only when it
        // returns does the sign ask for the level, starting at 1. The name is upper-cased as the
        // map key, so "sharpness" and "SHARPNESS" write the same entry, and a repeated name
        // replaces its old level.
        if (slot == 30) {
            plugin.getBookInputManager().request(player, "Enchant name", "", enchantName ->
                    plugin.getSignInputManager().requestNumberInput(player, "Level", 1, level -> {
                        Map<String, Integer> enchantments = items.getCustomItemEnchantments(material);
                        enchantments.put(enchantName.toUpperCase(), level);
                        items.setCustomItemEnchantments(material, enchantments);
                    }, () -> new CustomItemEditorMenu(plugin, player, material).open()),
                    () -> new CustomItemEditorMenu(plugin, player, material).open());
            return;
        }
        // Removing a name that is not in the map leaves the map unchanged, though it is still
        // written back.
        if (slot == 32) {
            plugin.getBookInputManager().request(player, "Enchant name", "", enchantName -> {
                Map<String, Integer> enchantments = items.getCustomItemEnchantments(material);
                enchantments.remove(enchantName.toUpperCase());
                items.setCustomItemEnchantments(material, enchantments);
            }, () -> new CustomItemEditorMenu(plugin, player, material).open());
        }
    }

    /**
     * Null or blank values show as "(empty)".
     */
    private String display(String value) {
        return value == null || value.isBlank() ? "(empty)" : value.replace("\n", " | ");
    }

    /**
     * Each entry becomes its name and level, so {SHARPNESS=5, UNBREAKING=3} shows as "SHARPNESS 5,
     * UNBREAKING 3", in the map's own iteration order.
     */
    private String enchantmentSummary(Map<String, Integer> enchantments) {
        if (enchantments.isEmpty()) return "(none)";
        return enchantments.entrySet().stream()
                .map(entry -> entry.getKey() + " " + entry.getValue())
                .reduce((a, b) -> a + ", " + b)
                .orElse("(none)");
    }
}
