/*
 * Editor for a shaped custom recipe, either a new one (original is null) or an existing one. The
 * 3x3 grid in GRID and the result slot 13 hold the player's own items, while updateLive redraws
 * the toggle, ID, save, delete and cancel buttons. The enabled flag and ID live in this object
 * until save(), which trims the grid to its filled rows and columns. It turns them into a shape
 * and an ingredient map and hands a new CustomRecipe to RecipeManager. Delete, cancel and a
 * successful save return to RecipeListMenu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.recipes.CustomRecipe;
import com.obvara.enhanced.recipes.RecipeManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class RecipeEditorMenu extends LiveGUI {
    /**
     * Inventory slots of the crafting grid in row-major order, indexed as row * 3 + col, so row 1,
     * col 2 is slot 12.
     */
    private static final int[] GRID = {1, 2, 3, 10, 11, 12, 19, 20, 21};
    private final CustomRecipe original;
    /**
     * Working ID: blank until the prompt sets one or save() generates one.
     */
    private String id;
    /**
     * New recipes start enabled; edits start from the stored flag.
     */
    private boolean enabled;

    public RecipeEditorMenu(EventsEnhanced plugin, Player player, CustomRecipe original) {
        super(player, 27, "&8&lRecipe Editor");
        this.original = original;
        this.id = original == null ? "" : original.getId();
        this.enabled = original == null || original.isEnabled();
    }

    /**
     * Reports the nine grid slots and the result slot as free; these are the only slots save()
     * reads items back from.
     */
    @Override protected boolean isFreeSlot(int slot) { for (int grid : GRID) if (grid == slot) return true; return slot == 13; }

    @Override
    public void renderInitial() {
        // Reopening after the ID prompt keeps the grid, result and toggles already in this editor.
        if (inventory.getItem(0) != null) { updateLive(); return; }
        // First render: filler everywhere, then the grid and the result slot are emptied. Slot 0
        // keeps its filler, which the check above uses to spot a reopen.
        for (int i = 0; i < inventory.getSize(); i++) inventory.setItem(i, ItemBuilder.filler());
        for (int slot : GRID) inventory.setItem(slot, null);
        inventory.setItem(13, null);
        if (original != null) {
            Map<Character, ItemStack> ingredients = original.getIngredients();
            String[] shape = original.getShape();
            for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) {
                // Missing rows or short rows leave their cells empty, as does a space key. For
                // shape {"AB"} only slots 1 and 2 get items.
                char key = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
                inventory.setItem(GRID[row * 3 + col], key == ' ' ? null : ingredients.get(key));
            }
            inventory.setItem(13, original.getResult());
        }
        updateLive();
    }

    @Override
    public void updateLive() {
        inventory.setItem(4, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&eEnabled: " + (enabled ? "&aON" : "&cOFF")).build());
        inventory.setItem(22, new ItemBuilder(Material.NAME_TAG).name("&eRecipe ID")
                .lore(id.isBlank() ? "&7Will be auto-generated on save." : "&7Current: &f" + id).build());
        inventory.setItem(24, new ItemBuilder(Material.LIME_WOOL).name("&a&lSave").lore("&7Save and register this recipe.").build());
        if (original != null) inventory.setItem(25, new ItemBuilder(Material.BARRIER).name("&c&lDelete").lore("&7Permanently delete this recipe.").build()); else inventory.setItem(25, ItemBuilder.filler());
        inventory.setItem(26, new ItemBuilder(Material.RED_WOOL).name("&cCancel").lore("&7Return without saving.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 4) { enabled = !enabled; updateLive(); }
        else if (slot == 22) plugin.getBookInputManager().request(player, "Recipe ID", id, value -> {
            String normalized = RecipeManager.normalizeId(value);
            if (normalized.isBlank()) Msg.send(player, plugin.prefix() + "&cRecipe ID cannot be empty.");
            else if (original == null && plugin.getRecipeManager().get(normalized) != null) Msg.send(player, plugin.prefix() + "&cThat recipe ID already exists.");
            else id = normalized;
        }, this::open);
        else if (slot == 24) save();
        else if (slot == 25 && original != null) { plugin.getRecipeManager().delete(original.getId()); Msg.send(player, plugin.prefix() + "&aRecipe deleted."); new RecipeListMenu(plugin, player).open(); }
        else if (slot == 26) new RecipeListMenu(plugin, player).open();
    }

    private void save() {
        ItemStack result = inventory.getItem(13);
        // The result must be a real item before anything else is checked or written.
        if (result == null || result.getType().isAir()) { Msg.send(player, plugin.prefix() + "&cPlace an output item in the center slot."); return; }
        // A blank ID is generated from the result's material at this point.
        if (id.isBlank()) id = generateId(result.getType());

        // Finds the bounding box of filled cells. The start values 3 and -1 lie outside 0..2, so
        // the first filled cell sets all four bounds, and a maxRow still at -1 means the grid is
        // empty. Items only at row 0 col 1 and row 1 col 1 give rows 0..1 and cols 1..1.
        int minRow = 3, maxRow = -1, minCol = 3, maxCol = -1;
        for (int i = 0; i < GRID.length; i++) {
            ItemStack item = inventory.getItem(GRID[i]);
            if (item == null || item.getType().isAir()) continue;
            int row = i / 3, col = i % 3;
            minRow = Math.min(minRow, row); maxRow = Math.max(maxRow, row);
            minCol = Math.min(minCol, col); maxCol = Math.max(maxCol, col);
        }
        if (maxRow < 0) { Msg.send(player, plugin.prefix() + "&cPlace at least one ingredient."); return; }

        // Each trimmed cell gets a key: the first item 'A', the next distinct one 'B', and an item
        // similar to one already keyed reuses its letter. Two planks over a stick in one column
        // give shape {"A","A","B"}. Empty cells inside the box become spaces, and stored items are
        // clones.
        LinkedHashMap<Character, ItemStack> ingredients = new LinkedHashMap<>();
        String[] shape = new String[maxRow - minRow + 1];
        char nextKey = 'A';
        for (int row = minRow; row <= maxRow; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = minCol; col <= maxCol; col++) {
                ItemStack item = inventory.getItem(GRID[row * 3 + col]);
                if (item == null || item.getType().isAir()) { line.append(' '); continue; }
                Character key = null;
                for (Map.Entry<Character, ItemStack> entry : ingredients.entrySet()) if (entry.getValue().isSimilar(item)) { key = entry.getKey(); break; }
                if (key == null) { key = nextKey++; ingredients.put(key, item.clone()); }
                line.append(key);
            }
            shape[row - minRow] = line.toString();
        }

        // Editing keeps the original creator and creation time; only a new recipe takes the
        // clicking player and the current time.
        UUID createdBy = original == null ? player.getUniqueId() : original.getCreatedBy();
        CustomRecipe recipe = new CustomRecipe(id, enabled, shape, ingredients, result.clone(), createdBy, original == null ? System.currentTimeMillis() : original.getCreatedAt());
        try {
            // When the ID changed, the old entry is removed before the new one is saved, so the
            // recipe is not kept under both IDs. An IllegalArgumentException from the manager is
            // reported and the editor stays open.
            if (original != null && !original.getId().equals(id)) plugin.getRecipeManager().delete(original.getId());
            plugin.getRecipeManager().save(recipe);
            Msg.send(player, plugin.prefix() + "&aRecipe saved and registered.");
            new RecipeListMenu(plugin, player).open();
        } catch (IllegalArgumentException ex) {
            Msg.send(player, plugin.prefix() + "&cCould not save recipe: " + ex.getMessage());
        }
    }

    /**
     * Starts from the normalized material name, then tries base_2, base_3 and so on until
     * RecipeManager has no recipe under that name. suffix starts at 1 but is incremented before
     * use, so _1 is never produced.
     */
    private String generateId(Material result) {
        String base = RecipeManager.normalizeId(result.name());
        String candidate = base;
        int suffix = 1;
        while (plugin.getRecipeManager().get(candidate) != null) candidate = base + "_" + ++suffix;
        return candidate;
    }
}
