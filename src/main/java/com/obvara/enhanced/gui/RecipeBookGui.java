/*
 * Lists up to 45 enabled custom recipes in a 54-slot book. Each recipe's result item gets an extra
 * lore line, and clicking an entry opens a RecipeDetailGui for that recipe. The visible list is
 * rebuilt on every open(), and its indices line up with inventory slots, so handleClick maps a raw
 * slot straight back to a recipe. Slot 49 returns to the main menu.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.recipes.CustomRecipe;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RecipeBookGui implements GuiManager.EeGui {
    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inventory;
    /**
     * Index i in this list is the recipe shown in slot i. handleClick depends on that ordering.
     */
    private final List<CustomRecipe> visible = new ArrayList<>();

    public RecipeBookGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inventory = Msg.createInventory(null, 54, "&8&lCustom Recipe Book");
    }

    public void open() {
        visible.clear();
        for (CustomRecipe recipe : plugin.getRecipeManager().getAll()) {
            // Disabled recipes are skipped. Collection stops adding at 45 entries even if more
            // remain.
            if (recipe.isEnabled() && visible.size() < 45) visible.add(recipe);
        }
        // Border slots get filler and interior slots are cleared, so entries from an earlier open
        // do not linger.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (isBorder(i)) inventory.setItem(i, ItemBuilder.filler());
            else inventory.setItem(i, null);
        }
        for (int i = 0; i < visible.size(); i++) {
            ItemStack display = visible.get(i).getResult();
            ItemMeta meta = display.getItemMeta();
            // When the item has no meta, the click hint is built but never applied, and the item
            // is shown unchanged.
            List<Component> lore = meta == null ? new ArrayList<>() : new ArrayList<>(Msg.getLore(meta));
            lore.add(Msg.component("&7Click to view the full recipe."));
            if (meta != null) {
                Msg.setLore(meta, lore);
                display.setItemMeta(meta);
            }
            inventory.setItem(i, display);
        }
        inventory.setItem(49, ItemBuilder.back());
        player.openInventory(inventory);
        plugin.getGuiManager().register(player, this);
    }

    private boolean isBorder(int slot) {
        int row = slot / 9;
        int col = slot % 9;
        return row == 0 || row == 5 || col == 0 || col == 8;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 49) {
            plugin.getGuiManager().openMainMenu(player);
            return;
        }
        // Negative raw slots and slots past the last listed recipe are ignored. This also ignores
        // clicks in the player's own inventory, since those raw slots start at 54.
        if (slot < 0 || slot >= visible.size()) return;
        new RecipeDetailGui(plugin, player, visible.get(slot)).open();
    }
}
