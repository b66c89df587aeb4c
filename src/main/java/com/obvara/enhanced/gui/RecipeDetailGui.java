/*
 * Shows one custom recipe in a 27-slot view: the recipe's shape is laid out as a 3x3 ingredient
 * grid on the left, an arrow sits in slot 15, and the result is in slot 24. Each shape character
 * is looked up in the ingredient map, and spaces or short rows leave a slot empty. The back slot
 * opens a fresh RecipeBookGui rather than reusing the one that led here.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.recipes.CustomRecipe;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class RecipeDetailGui implements GuiManager.EeGui {
    /**
     * Maps grid position row*3 + col to an inventory slot. For example, row 1, column 2 gives
     * index 5, which is slot 12.
     */
    private static final int[] GRID = {1, 2, 3, 10, 11, 12, 19, 20, 21};

    private final EventsEnhanced plugin;
    private final Player player;
    private final CustomRecipe recipe;
    private final Inventory inventory;

    public RecipeDetailGui(EventsEnhanced plugin, Player player, CustomRecipe recipe) {
        this.plugin = plugin;
        this.player = player;
        this.recipe = recipe;
        this.inventory = Msg.createInventory(null, 27, "&8Recipe | &6" + recipe.getId());
    }

    public void open() {
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemBuilder.filler());
        }
        Map<Character, ItemStack> ingredients = recipe.getIngredients();
        String[] shape = recipe.getShape();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Rows missing from the shape, or characters past the end of a shorter row, are
                // treated as a space.
                char key = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
                // A space clears the slot. A character with no entry in the ingredient map also
                // yields null, so it shows as empty.
                inventory.setItem(GRID[row * 3 + col], key == ' ' ? null : ingredients.get(key));
            }
        }
        inventory.setItem(15, new ItemBuilder(Material.ARROW).name("&7➜").build());
        inventory.setItem(24, recipe.getResult());
        inventory.setItem(22, ItemBuilder.back());
        player.openInventory(inventory);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Only slot 22 reacts, and it rebuilds the book from the current recipe list.
        if (event.getRawSlot() == 22) {
            new RecipeBookGui(plugin, player).open();
        }
    }
}
