/*
 * Shows the custom recipes from the recipe manager as a 54-slot staff grid, with one result item
 * per slot in the top 45 slots and a new-recipe button and a back button in the bottom row. Each
 * redraw re-reads the recipe list into the visible field. Clicks map a slot index straight back
 * into that same list, so the click handler works from the order of the last redraw.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.recipes.CustomRecipe;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RecipeListMenu extends LiveGUI {

    /**
     * Snapshot of the recipes from the latest redraw; slot i in the grid shows visible.get(i), and
     * onClick relies on that to pick the recipe to edit.
     */
    private final List<CustomRecipe> visible = new ArrayList<>();

    public RecipeListMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "&8&lCustom Recipes");
    }

    @Override
    public void renderInitial() {
        updateLive();
    }

    @Override
    public void updateLive() {
        // The permission is checked on every redraw, not just on open, so a player without
        // ee.recipes.admin has the menu closed at the next update.
        if (!player.hasPermission("ee.recipes.admin")) { player.closeInventory(); return; }

        visible.clear();
        // Clearing and then refilling drops removed recipes and keeps the list order in step with
        // the slots drawn below.
        visible.addAll(plugin.getRecipeManager().getAll());

        // Fill background
        for (int i = 0; i < inventory.getSize(); i++) {
            // Filler covers all 54 slots first, so slots past the last recipe and the unused
            // bottom-row slots show filler rather than items from an earlier draw.
            inventory.setItem(i, ItemBuilder.filler());
        }

        // Place recipes
        for (int i = 0; i < visible.size() && i < 45; i++) {
            // Only the first 45 recipes get a slot; with 50 recipes the last 5 are neither shown
            // nor clickable, since onClick uses the same bound of 45.
            CustomRecipe recipe = visible.get(i);
            ItemStack display = recipe.getResult();
            // The new lore replaces any lore the result item had; when getItemMeta returns null
            // the item is placed as it is, without the status lines.
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                ArrayList<String> lore = new ArrayList<>();
                lore.add(recipe.isEnabled() ? "&aEnabled" : "&cDisabled");
                lore.add("&7Ingredients: &e" + recipe.getIngredients().size());
                lore.add("&7Click to edit.");
                Msg.setLore(meta, lore.stream().map(Msg::component).toList());
                display.setItemMeta(meta);
            }
            inventory.setItem(i, display);
        }

        // New recipe button
        inventory.setItem(45, new ItemBuilder(Material.EMERALD)
            .name("&a&l+ New Recipe")
            .lore("&7Create a custom crafting recipe.")
            .build());
        inventory.setItem(49, ItemBuilder.back());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 49) { new MainStaffMenu(plugin, player).open();  return; }
        // Passing null opens the editor with no existing recipe, which the button labels as
        // creating a new one.
        if (slot == 45) { new RecipeEditorMenu(plugin, player, null).open(); return; }
        // The slot maps directly to the list, so raw slot 3 edits visible.get(3); negative raw
        // slots, slots past the end of the list and bottom-row slots are ignored.
        if (slot >= 0 && slot < visible.size() && slot < 45) {
            new RecipeEditorMenu(plugin, player, visible.get(slot)).open();
        }
    }
}
