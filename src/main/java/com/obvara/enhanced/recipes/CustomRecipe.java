/*
 * Holds a shaped recipe's id, enabled flag, shape rows, character-keyed ingredients, result and
 * creator data. The shape array and every ItemStack are copied both when stored and when returned,
 * so holders of returned values cannot alter the stored recipe. After construction only id and
 * enabled can change.
 */
package com.obvara.enhanced.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/** An editable shaped recipe backed by ordinary Bukkit ItemStacks. */
public final class CustomRecipe {
    private String id;
    private boolean enabled;
    private String[] shape;
    private final Map<Character, ItemStack> ingredients;
    private ItemStack result;
    private UUID createdBy;
    private long createdAt;

    public CustomRecipe(String id, boolean enabled, String[] shape, Map<Character, ItemStack> ingredients,
                        ItemStack result, UUID createdBy, long createdAt) {
        this.id = id;
        this.enabled = enabled;
        // Shape and ingredients must be non-null; copying them means later edits to the caller's
        // array or stacks do not reach this object, and a null ingredient or result stays null.
        this.shape = shape.clone();
        this.ingredients = new LinkedHashMap<>();
        ingredients.forEach((key, value) -> this.ingredients.put(key, value == null ? null : value.clone()));
        this.result = result == null ? null : result.clone();
        this.createdBy = createdBy;
        this.createdAt = createdAt;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String[] getShape() { return shape.clone(); }
    /**
     * Each call builds a fresh insertion-ordered map of cloned stacks.
     */
    public Map<Character, ItemStack> getIngredients() {
        LinkedHashMap<Character, ItemStack> copy = new LinkedHashMap<>();
        ingredients.forEach((key, value) -> copy.put(key, value == null ? null : value.clone()));
        return copy;
    }
    public ItemStack getResult() { return result == null ? null : result.clone(); }
    public UUID getCreatedBy() { return createdBy; }
    public long getCreatedAt() { return createdAt; }
}
