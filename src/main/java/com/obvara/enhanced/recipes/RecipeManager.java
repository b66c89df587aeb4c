/*
 * Keeps custom shaped recipes in the plugin config under recipes.<id>, mirrors them in an
 * in-memory map and registers the enabled ones with the server under keys built from the
 * normalized id. load rebuilds all of this from the config. save, delete and setEnabled change the
 * map and config section, save the file and adjust the server registration. knownIds lets
 * unregisterAll reach every loaded or saved id, disabled ones included. Recipes in an older
 * plugin's folder are imported only while nothing is loaded, and the old 3x3 slot format is
 * converted when the current format does not parse.
 */
package com.obvara.enhanced.recipes;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

/** Stores custom recipes as real YAML ItemStacks and owns their Bukkit recipe registrations. */
public final class RecipeManager {
    private final EventsEnhanced plugin;
    /**
     * Keyed by the normalized id; iteration follows config order for loaded recipes and then the
     * order of later saves.
     */
    private final Map<String, CustomRecipe> recipes = new LinkedHashMap<>();
    /**
     * Ids whose server registrations unregisterAll must remove; it also holds saved recipes that
     * are currently disabled.
     */
    private final Set<String> knownIds = new LinkedHashSet<>();

    public RecipeManager(EventsEnhanced plugin) { this.plugin = plugin; }

    public void load() {
        // Server registrations are removed first, so recipes that were dropped from the config or
        // are now invalid stop being craftable after a reload.
        unregisterAll();
        recipes.clear();

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("recipes");
        if (section == null) return;

        // An invalid entry is logged and skipped without stopping the rest of the load.
        for (String id : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(id);
            if (entry == null) continue;
            CustomRecipe recipe = readRecipe(id, entry);
            if (recipe == null) {
                plugin.getLogger().warning("Skipping invalid custom recipe: " + id);
                continue;
            }
            recipes.put(recipe.getId(), recipe);
            knownIds.add(recipe.getId());
            register(recipe);
        }
    }

    public void reload() { load(); }

    public void unregisterAll() {
        // Iterates a copy of the set; keyFor normalizes each id again, which leaves an already
        // normalized id unchanged.
        for (String id : new LinkedHashSet<>(knownIds)) Bukkit.removeRecipe(keyFor(id));
        knownIds.clear();
    }

    public Collection<CustomRecipe> getAll() {
        // Returns a read-only snapshot list that later saves or deletes do not change, though the
        // recipe objects in it are the stored ones.
        return Collections.unmodifiableCollection(new ArrayList<>(recipes.values()));
    }

    public CustomRecipe get(String id) { return recipes.get(id); }

    public void save(CustomRecipe recipe) {
        // Validation uses the normalized id, so an id such as "!!!" becomes empty and is rejected.
        String id = normalizeId(recipe.getId());
        if (id.isBlank() || recipe.getResult() == null || recipe.getShape().length == 0) {
            throw new IllegalArgumentException("Recipe needs a valid id, shape, and result.");
        }

        // The old registration is removed first, and the id is tracked so that a later
        // unregisterAll removes it even when the recipe is disabled.
        Bukkit.removeRecipe(keyFor(id));
        knownIds.add(id);

        // Defensive clones prevent callers from mutating the persisted/registered snapshot later.
        CustomRecipe normalized = new CustomRecipe(id, recipe.isEnabled(), recipe.getShape(),
                recipe.getIngredients(), recipe.getResult(), recipe.getCreatedBy(),
                recipe.getCreatedAt() <= 0 ? System.currentTimeMillis() : recipe.getCreatedAt());
        // The stored copy has the normalized id and, when createdAt was zero or negative, the
        // current time; the map, config and file are updated before registration.
        recipes.put(id, normalized);
        writeRecipe(normalized);
        plugin.saveConfig();
        register(normalized);
    }

    public void delete(String id) {
        // A null or blank id is ignored. Otherwise the server recipe, the cached entry, the
        // tracked id and the config section are removed, and the file is saved.
        if (id == null || id.isBlank()) return;
        Bukkit.removeRecipe(keyFor(id));
        recipes.remove(id);
        knownIds.remove(id);
        plugin.getConfig().set("recipes." + id, null);
        plugin.saveConfig();
    }

    public void setEnabled(String id, boolean enabled) {
        // An unknown id is ignored; register adds the recipe back when it is enabled and only
        // removes it when it is disabled.
        CustomRecipe recipe = recipes.get(id);
        if (recipe == null) return;
        recipe.setEnabled(enabled);
        plugin.getConfig().set("recipes." + id + ".enabled", enabled);
        plugin.saveConfig();
        register(recipe);
    }

    public NamespacedKey keyFor(String id) {
        // For example, the id "My Sword" gives the key custom_recipe_my_sword in this plugin's
        // namespace.
        return new NamespacedKey(plugin, "custom_recipe_" + normalizeId(id));
    }

    public void importLegacyPluginConfigIfPresent() {
        // Runs only while no recipe is loaded, so after a successful import it does not run again.
        if (!recipes.isEmpty()) return;
        // The legacy file is expected at customRecipes/config.yml, next to this plugin's own data
        // folder inside the plugins directory.
        File pluginsDir = plugin.getDataFolder().getParentFile();
        if (pluginsDir == null) return;
        File legacyFile = new File(new File(pluginsDir, "customRecipes"), "config.yml");
        if (!legacyFile.isFile()) return;

        YamlConfiguration old = YamlConfiguration.loadConfiguration(legacyFile);
        int imported = importLegacy(old);
        if (imported > 0) plugin.getLogger().info("Imported " + imported + " legacy custom recipe(s).");
    }

    public int importLegacy(FileConfiguration old) {
        ConfigurationSection section = old.getConfigurationSection("recipes");
        if (section == null) return 0;

        int imported = 0;
        for (String id : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(id);
            if (entry == null) continue;

            // The current format is tried first and then the old slot layout; ids already present
            // are skipped rather than overwritten, and each save writes the config file.
            CustomRecipe recipe = readRecipe(id, entry);
            if (recipe == null) recipe = readOldRecipe(id, entry);
            if (recipe != null && get(recipe.getId()) == null) {
                save(recipe);
                imported++;
            }
        }
        return imported;
    }

    private CustomRecipe readRecipe(String id, ConfigurationSection entry) {
        List<String> shape = entry.getStringList("shape");
        ItemStack result = entry.getItemStack("result");
        ConfigurationSection ingredientSection = entry.getConfigurationSection("ingredients");
        // An entry needs a non-empty shape, a non-air result and an ingredients section, or the
        // whole recipe is rejected.
        if (shape.isEmpty() || result == null || result.getType().isAir() || ingredientSection == null) return null;

        LinkedHashMap<Character, ItemStack> ingredients = new LinkedHashMap<>();
        for (String key : ingredientSection.getKeys(false)) {
            // Only single-character keys can map to shape symbols; longer keys and missing or air
            // stacks are dropped silently.
            if (key.length() != 1) continue;
            ItemStack ingredient = ingredientSection.getItemStack(key);
            if (ingredient != null && !ingredient.getType().isAir()) ingredients.put(key.charAt(0), ingredient);
        }
        if (ingredients.isEmpty()) return null;

        // enabled defaults to true and created-at defaults to the current time; an unparseable
        // created-by becomes null.
        return new CustomRecipe(normalizeId(id), entry.getBoolean("enabled", true),
                shape.toArray(String[]::new), ingredients, result,
                parseUuid(entry.getString("created-by")), entry.getLong("created-at", System.currentTimeMillis()));
    }

    /** Migrates the old customRecipes plugin's 3x3 slot layout into a shaped recipe. */
    private CustomRecipe readOldRecipe(String id, ConfigurationSection entry) {
        // The result may be a serialized ItemStack under output or a material, name and lore
        // section under result.
        ItemStack output = entry.getItemStack("output");
        if (output == null) output = buildLegacyItem(entry.getConfigurationSection("result"));
        if (output == null || output.getType().isAir()) return null;

        LinkedHashMap<Character, ItemStack> ingredients = new LinkedHashMap<>();
        // Slot n maps to the letter 'A'+n in row n/3, column n%3, and an empty slot becomes a
        // space. For example, if slot 4 is empty, row "DEF" becomes "D F" and no ingredient is
        // added for E.
        String[] shape = {"ABC", "DEF", "GHI"};
        for (int slot = 0; slot < 9; slot++) {
            ItemStack ingredient = entry.getItemStack("ingredients." + slot);
            if (ingredient == null) {
                ingredient = buildLegacyItem(entry.getConfigurationSection("ingredients." + slot));
            }
            if (ingredient == null || ingredient.getType().isAir()) {
                char[] row = shape[slot / 3].toCharArray();
                row[slot % 3] = ' ';
                shape[slot / 3] = new String(row);
            } else {
                ingredients.put((char) ('A' + slot), ingredient);
            }
        }
        // A grid with all nine slots empty gives no recipe; a migrated recipe is always enabled
        // and has no creator.
        if (ingredients.isEmpty()) return null;
        return new CustomRecipe(normalizeId(id), true, shape, ingredients, output, null, System.currentTimeMillis());
    }

    private ItemStack buildLegacyItem(ConfigurationSection section) {
        if (section == null) return null;
        Material material = Material.matchMaterial(section.getString("material", ""));
        // A name that does not resolve to a non-air material gives null.
        if (material == null || material.isAir()) return null;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Name and lore are applied only when present, and setItemMeta is needed because
        // getItemMeta hands back a copy.
        if (meta != null) {
            String name = section.getString("name");
            if (name != null && !name.isBlank()) Msg.setDisplayName(meta, Msg.component(name));
            List<String> lore = section.getStringList("lore");
            if (!lore.isEmpty()) Msg.setLore(meta, lore.stream().map(Msg::component).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    private void writeRecipe(CustomRecipe recipe) {
        String base = "recipes." + recipe.getId();
        // Clearing the section first removes ingredient keys that the new version no longer uses.
        plugin.getConfig().set(base, null);
        plugin.getConfig().set(base + ".enabled", recipe.isEnabled());
        plugin.getConfig().set(base + ".shape", List.of(recipe.getShape()));
        for (Map.Entry<Character, ItemStack> ingredient : recipe.getIngredients().entrySet()) {
            plugin.getConfig().set(base + ".ingredients." + ingredient.getKey(), ingredient.getValue());
        }
        plugin.getConfig().set(base + ".result", recipe.getResult());
        // created-by is left out when unknown, and readRecipe reads it back as null.
        if (recipe.getCreatedBy() != null) {
            plugin.getConfig().set(base + ".created-by", recipe.getCreatedBy().toString());
        }
        plugin.getConfig().set(base + ".created-at", recipe.getCreatedAt());
    }

    private void register(CustomRecipe recipe) {
        NamespacedKey key = keyFor(recipe.getId());
        // Removing first lets the same key be added again, and it makes a disabled recipe end up
        // unregistered.
        Bukkit.removeRecipe(key);
        if (!recipe.isEnabled()) return;

        try {
            ShapedRecipe shaped = new ShapedRecipe(key, recipe.getResult());
            shaped.shape(recipe.getShape());
            for (Map.Entry<Character, ItemStack> ingredient : recipe.getIngredients().entrySet()) {
                // ExactChoice matches items by the stored stack including its meta, so custom
                // names or lore must match as well.
                shaped.setIngredient(ingredient.getKey(),
                        new RecipeChoice.ExactChoice(ingredient.getValue()));
            }
            Bukkit.addRecipe(shaped);
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Could not register custom recipe "
                    + recipe.getId() + ": " + ex.getMessage());
        }
    }

    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) return null;
        try { return UUID.fromString(value); } catch (IllegalArgumentException ignored) { return null; }
    }

    public static String normalizeId(String id) {
        if (id == null) return "";
        // Example: " My  Sword! " is lowercased and trimmed to "my  sword!", its spaces become
        // "my__sword!", other characters are dropped to leave "my__sword", and repeated
        // underscores collapse to "my_sword". A null id gives the empty string.
        return id.toLowerCase(Locale.ROOT).trim().replace(' ', '_').replaceAll("[^a-z0-9_]", "").replaceAll("_+", "_");
    }
}
