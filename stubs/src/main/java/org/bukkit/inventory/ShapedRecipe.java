// Stand-in for the Bukkit API type org.bukkit.inventory.ShapedRecipe.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] shape = new String[0];
    private final Map<Character, RecipeChoice> choices = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }
    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
    /**
     * Accepts any rows; Bukkit demands one to three rows of equal length, one to three characters
     * each, and rebuilds the ingredient map from them.
     */
    public ShapedRecipe shape(String... shape) { this.shape = shape.clone(); return this; }
    public String[] getShape() { return shape.clone(); }
    public ShapedRecipe setIngredient(char key, Material ingredient) { choices.put(key, new RecipeChoice.MaterialChoice(ingredient)); return this; }
    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) { choices.put(key, ingredient); return this; }
    public Map<Character, ItemStack> getIngredientMap() {
        Map<Character, ItemStack> out = new HashMap<>();
        for (var e : choices.entrySet()) out.put(e.getKey(), e.getValue().getItemStack());
        return out;
    }
    public Map<Character, RecipeChoice> getChoiceMap() { return new HashMap<>(choices); }
}
