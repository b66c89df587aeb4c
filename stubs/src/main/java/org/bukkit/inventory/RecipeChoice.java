// Stand-in for the Bukkit API type org.bukkit.inventory.RecipeChoice.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {
    ItemStack getItemStack();

    /** Any of the listed materials. */
    final class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;
        /**
         * Takes an empty list or air here; Bukkit rejects both.
         */
        public MaterialChoice(Material... choices) { this.choices = List.of(choices); }
        public MaterialChoice(List<Material> choices) { this.choices = List.copyOf(choices); }
        public List<Material> getChoices() { return choices; }
        @Override public ItemStack getItemStack() { return new ItemStack(choices.get(0)); }
        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
    }

    /** Any of the listed exact items (amount aside). */
    final class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;
        /**
         * Takes an empty list or air items here; Bukkit rejects both.
         */
        public ExactChoice(ItemStack... choices) { this.choices = List.of(choices); }
        public ExactChoice(List<ItemStack> choices) { this.choices = List.copyOf(choices); }
        public List<ItemStack> getChoices() { return choices; }
        @Override public ItemStack getItemStack() { return choices.get(0).clone(); }
        @Override public boolean test(ItemStack item) { return item != null && choices.stream().anyMatch(c -> c.isSimilar(item)); }
    }
}
