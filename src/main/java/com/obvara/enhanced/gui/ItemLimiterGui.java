/*
 * Presents a 54-slot editor for item restrictions: six built-in items with their enabled, cooldown
 * and max-carry values, two netherite crafting toggles, a link to the custom item list and a
 * button that registers the held item. render() reads everything from the plugin config and the
 * item manager and redraws the same inventory in place. Each toggle in handleClick writes the new
 * value to the config, saves it and calls render() without reopening. open() shows and registers
 * the view once; later refreshes go through render() alone.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.menus.CustomItemListMenu;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ItemLimiterGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;

    public ItemLimiterGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv = Msg.createInventory(null, 54, "&8&l\u2699 Item Limiter Config");
    }

    @Override
    public Inventory getInventory() { return inv; }

    public void open() {
        render();
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    /**
     * Only fixed slots are set; the unused slots in rows 1 to 4 are never filled.
     */
    private void render() {
        // Row 0: header/filler
        for (int i = 0; i < 9; i++) inv.setItem(i, ItemBuilder.filler());
        // Row 5: filler
        for (int i = 45; i < 54; i++) inv.setItem(i, ItemBuilder.filler());

        inv.setItem(4, new ItemBuilder(Material.CHEST)
            .name("&6&lItem Limiter Config")
            .lore("&7Global enabled: " + (plugin.getItemManager().isEnabled() ? "&aYes" : "&cNo"))
            .build());

        // Built-in items
        putBuiltin(9,  "ender-pearl",             Material.ENDER_PEARL,       "Ender Pearl");
        putBuiltin(10, "totem",                   Material.TOTEM_OF_UNDYING,  "Totem of Undying");
        putBuiltin(11, "golden-apple",            Material.GOLDEN_APPLE,      "Golden Apple");
        putBuiltin(12, "enchanted-golden-apple",  Material.ENCHANTED_GOLDEN_APPLE, "Enchanted Golden Apple");
        putBuiltin(13, "mace",                    Material.MACE,              "Mace");
        putBuiltin(14, "wind-charge",             Material.WIND_CHARGE,       "Wind Charge");

        // Crafting toggles
        boolean nethArmor = plugin.getItemManager().isNetheriteArmorEnabled();
        boolean nethTools = plugin.getItemManager().isNetheriteToolsEnabled();
        inv.setItem(20, new ItemBuilder(Material.NETHERITE_CHESTPLATE)
            .name("&7Netherite Armor Crafting: " + (nethArmor ? "&a&lON" : "&c&lOFF"))
            .lore("&7Click to toggle.", "&7Currently: " + (nethArmor ? "&aEnabled" : "&cDisabled"),
                  "&7", "&eClick &7to toggle.").build());
        inv.setItem(22, new ItemBuilder(Material.NETHERITE_PICKAXE)
            .name("&7Netherite Tools Crafting: " + (nethTools ? "&a&lON" : "&c&lOFF"))
            .lore("&7Click to toggle.", "&7Currently: " + (nethTools ? "&aEnabled" : "&cDisabled"),
                  "&7", "&eClick &7to toggle.").build());

        // Custom items section
        ConfigurationSection customSection = plugin.getItemManager().getCustomItemsSection();
        // A missing custom-items section counts as zero definitions.
        int customCount = customSection != null ? customSection.getKeys(false).size() : 0;
        inv.setItem(24, new ItemBuilder(Material.ITEM_FRAME)
            .name("&b&lCustom Items")
            .lore("&7View and manage custom item restrictions.",
                  "&7",
                  "&7Currently defined: &e" + customCount,
                  "&7",
                  "&eClick &7to open custom items menu.")
            .build());

        // Add custom item slot
        inv.setItem(29, new ItemBuilder(Material.GREEN_CONCRETE)
            .name("&a&lAdd New Custom Item")
            .lore("&7Hold the item you want to restrict",
                  "&7and shift+click this button to register it.",
                  "&7",
                  "&cShift+Click &7to add held item.")
            .build());

        // Back
        inv.setItem(49, ItemBuilder.back());
    }

    /**
     * Reads items.<key> from the config. With no section at all, the item shows as disabled with a
     * 0s cooldown and Unlimited carry; with a section, a missing enabled flag counts as true.
     */
    private void putBuiltin(int slot, String key, Material mat, String displayName) {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("items." + key);
        boolean enabled  = sec != null && sec.getBoolean("enabled", true);
        long    cd       = sec != null ? sec.getLong("cooldown",   0)  : 0;
        int     maxCarry = sec != null ? sec.getInt ("max-carry",  0)  : 0;

        // Any max-carry of 0 or less is shown as "Unlimited".
        inv.setItem(slot, new ItemBuilder(mat)
            .name("&e" + displayName)
            .lore(
                "&7Enabled: " + (enabled ? "&aYes" : "&cNo"),
                "&7Cooldown: &e" + cd + "s",
                "&7Max-carry: &e" + (maxCarry > 0 ? maxCarry : "Unlimited"),
                "&7",
                "&eClick &7to toggle enabled.",
                "&8Edit cooldown/max-carry in config.yml"
            ).build());
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        int slot = e.getRawSlot();

        // Slot 24 hands off to a separate menu instead of redrawing this one.
        if (slot == 24) {
            // Open custom items list
            new CustomItemListMenu(plugin, player).open();
            return;
        }

        if (slot == 49) {
            plugin.getGuiManager().openMainMenu(player);
            return;
        }

        // Toggle built-in items
        String[] keys  = {"ender-pearl","totem","golden-apple","enchanted-golden-apple","mace","wind-charge"};
        // keys and slots are parallel arrays that must stay in the same order as the putBuiltin
        // calls in render(); slot 11, for example, toggles items.golden-apple.enabled.
        int[]    slots = {9, 10, 11, 12, 13, 14};
        for (int i = 0; i < slots.length; i++) {
            if (slot == slots[i]) {
                String path = "items." + keys[i] + ".enabled";
                // The flag is flipped from the value shown: with no section the item shows as
                // disabled, so the first click enables it; a missing flag in a section reads true.
                boolean cur = plugin.getConfig().getConfigurationSection("items." + keys[i]) != null
                        && plugin.getConfig().getBoolean(path, true);
                plugin.getConfig().set(path, !cur);
                // Saving before render() means the redrawn lore and the saved config show the same
                // value.
                plugin.saveConfig();
                render();
                return;
            }
        }

        // Toggle crafting
        if (slot == 20) {
            // The current state is read from the item manager, but the flipped value is written
            // straight to the config path.
            boolean cur = plugin.getItemManager().isNetheriteArmorEnabled();
            plugin.getConfig().set("items.crafting.netherite-armor-enabled", !cur);
            plugin.saveConfig();
            render();
            return;
        }
        if (slot == 22) {
            boolean cur = plugin.getItemManager().isNetheriteToolsEnabled();
            plugin.getConfig().set("items.crafting.netherite-tools-enabled", !cur);
            plugin.saveConfig();
            render();
            return;
        }

        // Add custom item (shift-click)
        if (slot == 29 && e.isShiftClick()) {
            // Only a shift-click on slot 29 registers an item; a plain click there falls through
            // and does nothing.
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getType() == Material.AIR) {
                Msg.send(player, plugin.prefix() + "&cHold an item in your main hand first.");
                return;
            }
            // Only the held item's material is passed, with the fixed values true, 0L and 0; the
            // rest of the held stack is not passed.
            plugin.getItemManager().registerCustomItem(held.getType(), true, 0L, 0);
            Msg.send(player, plugin.prefix() + "&aRegistered &e" + held.getType().name() + " &aas a custom item. Edit cooldown/max-carry in config.yml.");
            // Redrawing updates the custom item count shown at slot 24.
            render();
        }
    }
}
