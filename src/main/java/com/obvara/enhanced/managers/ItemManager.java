/*
 * Enforces item rules read from the plugin config: use cooldowns, combat bans, carry limits,
 * enchantment caps and netherite flags. It also writes custom-item entries back to config. Lookups
 * first try a builtin key under items.<key>, then items.custom-items.<MATERIAL_NAME>. Cooldown
 * expiries are the only state kept in memory, keyed by player UUID and then by material, and
 * reload clears them. Each setter writes its value and saves the config immediately, so the
 * getters see the change on their next read.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemManager {

    /**
     * Maps config keys under items. to materials. Each material appears once, so a search by value
     * matches at most one entry whatever the iteration order.
     */
    private static final Map<String, Material> BUILTIN = Map.of(
            "ender-pearl", Material.ENDER_PEARL,
            "totem", Material.TOTEM_OF_UNDYING,
            "golden-apple", Material.GOLDEN_APPLE,
            "enchanted-golden-apple", Material.ENCHANTED_GOLDEN_APPLE,
            "mace", Material.MACE,
            "wind-charge", Material.WIND_CHARGE
    );

    private final EventsEnhanced plugin;

    // uuid → material → expiry millis
    private final Map<UUID, Map<Material, Long>> cooldowns = new HashMap<>();

    public ItemManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
    }

    public void reload() {
        // Dropping every expiry ends all running cooldowns at once.
        cooldowns.clear();
    }

    // Config getters

    public boolean isEnabled() {
        // Master switch that defaults to true when the key is absent. When it is false, the check
        // methods let every use, pickup and enchantment through.
        return plugin.getConfig().getBoolean("items.enabled", true);
    }

    // Cooldown API

    /**
     * Returns true if the player may use the item (cooldown passed / no cooldown / bypass).
     * If false, the player is already notified.
     * Also checks combat disabled items.
     */
    public boolean checkAndApplyCooldown(Player player, Material material) {
        // Order matters here. The switch and the bypass permission skip both the combat ban and
        // the cooldown. The combat ban is checked before the cooldown, so a refused use never
        // starts a cooldown.
        if (!isEnabled()) return true;
        if (player.hasPermission("ee.item.bypass")) return true;

        // Combat disabled check
        if (plugin.getCombatManager().isTagged(player) && isDisabledInCombat(material)) {
            Msg.send(player, plugin.prefix() + "&c" + friendly(material) + " &cis disabled in combat.");
            return false;
        }

        long cooldownSeconds = getCooldownSeconds(material);
        // A zero or negative cooldown means no limit, and then no map entry is created for the
        // player.
        if (cooldownSeconds <= 0) return true;

        long now = System.currentTimeMillis();
        Map<Material, Long> playerCooldowns = cooldowns.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());
        Long expiry = playerCooldowns.get(material);

        // Example: a 15 s cooldown used at 1000 ms sets the expiry to 16000. At 11300 ms, 4700 ms
        // remain, and integer division shows "4 seconds".
        if (expiry != null && now < expiry) {
            long remaining = (expiry - now) / 1000L;
            Msg.send(player, plugin.prefix()
                    + "&c" + friendly(material)
                    + " &cis on cooldown for &e" + remaining + " &csecond" + (remaining == 1 ? "" : "s") + ".");
            return false;
        }

        // The cooldown starts only on a permitted use. A refused use leaves the earlier expiry as
        // it was.
        playerCooldowns.put(material, now + cooldownSeconds * 1000L);
        return true;
    }

    /**
     * Read-only: creates no map entries, truncates to whole seconds and reports 0 once the expiry
     * has passed.
     */
    public long getCooldownRemaining(Player player, Material material) {
        Map<Material, Long> map = cooldowns.get(player.getUniqueId());
        if (map == null) return 0L;
        Long expiry = map.get(material);
        if (expiry == null) return 0L;
        return Math.max(0L, (expiry - System.currentTimeMillis()) / 1000L);
    }

    // Cooldown config lookup

    private long getCooldownSeconds(Material material) {
        // Check built-in item paths
        for (Map.Entry<String, Material> e : BUILTIN.entrySet()) {
            if (e.getValue() != material) continue;
            // A builtin material whose items.<key> section is missing breaks out of the loop to
            // the custom-items lookup by enum name.
            ConfigurationSection sec = plugin.getConfig().getConfigurationSection("items." + e.getKey());
            if (sec == null) break;
            // A builtin section with enabled false means no cooldown, and custom-items is then
            // never consulted.
            if (!sec.getBoolean("enabled", true)) return 0L;
            return sec.getLong("cooldown", 0L);
        }
        // Check custom items
        ConfigurationSection custom = plugin.getConfig()
                .getConfigurationSection("items.custom-items." + material.name());
        // A custom entry without an enabled key counts as enabled. A missing cooldown key gives 0,
        // which means no cooldown.
        if (custom != null && custom.getBoolean("enabled", true)) {
            return custom.getLong("cooldown", 0L);
        }
        return 0L;
    }

    // Carry limit API

    /**
     * Returns true if the player can pick up `incomingAmount` extra of this material.
     */
    public boolean checkCarryLimit(Player player, Material material, int incomingAmount) {
        if (!isEnabled()) return true;
        if (player.hasPermission("ee.item.bypass")) return true;

        // Example: with a limit of 16 and 12 carried, picking up 5 gives 17 and is refused, while
        // picking up 4 reaches exactly 16 and is allowed.
        int limit = getCarryLimit(material);
        if (limit <= 0) return true;

        int current = countCarried(player, material);
        if (current + incomingAmount > limit) {
            Msg.send(player, plugin.prefix()
                    + "&cYou cannot carry more than &e" + limit + " &c" + friendly(material) + "(s).");
            return false;
        }
        return true;
    }

    private int countCarried(Player player, Material material) {
        // Sums stack amounts of every matching stack. Null slots are skipped.
        int total = 0;
        // getContents() already covers the armor and off-hand slots
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                total += item.getAmount();
            }
        }
        return total;
    }

    /**
     * Returns true if the player already carries this material up to (or over) the limit,
     * meaning they cannot pick up any more regardless of stack size.
     */
    public boolean wouldExceedCarryLimit(Player player, Material material) {
        // Returns false in exactly the cases where checkCarryLimit returns true without counting:
        // switch off, bypass, or no limit.
        if (!isEnabled()) return false;
        if (player.hasPermission("ee.item.bypass")) return false;
        int limit = getCarryLimit(material);
        if (limit <= 0) return false;
        // Being at the limit already counts, so with limit 16 and 16 carried the answer is true.
        return countCarried(player, material) >= limit;
    }

    /**
     * Uses the same lookup order as getCooldownSeconds. A result of 0 means no carry limit.
     */
    private int getCarryLimit(Material material) {
        for (Map.Entry<String, Material> e : BUILTIN.entrySet()) {
            if (e.getValue() != material) continue;
            ConfigurationSection sec = plugin.getConfig().getConfigurationSection("items." + e.getKey());
            if (sec == null) break;
            if (!sec.getBoolean("enabled", true)) return 0;
            return sec.getInt("max-carry", 0);
        }
        ConfigurationSection custom = plugin.getConfig()
                .getConfigurationSection("items.custom-items." + material.name());
        if (custom != null && custom.getBoolean("enabled", true)) {
            return custom.getInt("max-carry", 0);
        }
        return 0;
    }

    // Ender chest check

    public boolean isEnderChestBlocked(Material material) {
        // Reads only the custom-items entry. It ignores the items.enabled switch and the builtin
        // keys.
        ConfigurationSection custom = plugin.getConfig()
                .getConfigurationSection("items.custom-items." + material.name());
        return custom != null && custom.getBoolean("no-enderchest", false);
    }

    // Enchantment checks

    /**
     * Returns true if the given enchantment at the given applied level is allowed on this item.
     * Checks both the global disabled-enchants list and custom enchantment max-level caps.
     * A max-level of -1 in config means fully blocked on all items.
     * A max-level of 0 means uncapped (allowed at any level).
     * A max-level of N allows levels up to N.
     */
    public boolean isEnchantmentAllowed(Enchantment enchant, int appliedLevel) {
        if (!isEnabled()) return true;
        // The global block list wins over any max-level setting.
        if (isEnchantBlocked(enchant)) return false;
        ConfigurationSection cfg = plugin.getConfig()
                .getConfigurationSection("items.custom-enchantments." + enchant.getKey().getKey().toUpperCase());
        if (cfg == null) return true;
        int maxLevel = cfg.getInt("max-level", 0);
        if (maxLevel == -1) return false;
        if (maxLevel == 0) return true;
        // Example: with max-level 3, level 3 passes and level 4 fails.
        return appliedLevel <= maxLevel;
    }

    /**
     * Returns true if the enchantment is in the disabled-enchants global block list.
     */
    public boolean isEnchantBlocked(Enchantment enchant) {
        String key = enchant.getKey().getKey().toUpperCase();
        // Compares case-insensitively and re-reads the list on every call. This method does not
        // check the items.enabled switch itself.
        return plugin.getConfig().getStringList("items.disabled-enchants").stream()
                .map(String::toUpperCase)
                .anyMatch(blocked -> blocked.equals(key));
    }

    /**
     * Checks all enchantments on an item against the global block list and custom max-levels.
     */
    public boolean areEnchantmentsAllowed(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) return true;
        // An item with no enchantments passes, because allMatch on an empty stream is true.
        return stack.getEnchantments().entrySet().stream()
                .allMatch(e -> isEnchantmentAllowed(e.getKey(), e.getValue()));
    }

    // Netherite restrictions

    /**
     * Returns true if netherite armor is allowed.
     */
    public boolean isNetheriteArmorEnabled() {
        // Both netherite flags default to true when the key is absent.
        return plugin.getConfig().getBoolean("items.crafting.netherite-armor-enabled", true);
    }

    /**
     * Returns true if netherite tools are allowed.
     */
    public boolean isNetheriteToolsEnabled() {
        return plugin.getConfig().getBoolean("items.crafting.netherite-tools-enabled", true);
    }

    /**
     * Pure material tests with no config lookup.
     */
    public boolean isNetheriteArmor(Material m) {
        return m == Material.NETHERITE_HELMET || m == Material.NETHERITE_CHESTPLATE
                || m == Material.NETHERITE_LEGGINGS || m == Material.NETHERITE_BOOTS;
    }

    public boolean isNetheriteTool(Material m) {
        return m == Material.NETHERITE_SWORD || m == Material.NETHERITE_PICKAXE
                || m == Material.NETHERITE_AXE || m == Material.NETHERITE_SHOVEL
                || m == Material.NETHERITE_HOE;
    }

    // Exposed data

    public Map<String, Material> getBuiltins() {
        // Returns an unmodifiable copy, so callers cannot change BUILTIN.
        return Map.copyOf(BUILTIN);
    }

    public ConfigurationSection getCustomItemsSection() {
        return plugin.getConfig().getConfigurationSection("items.custom-items");
    }

    public ConfigurationSection getCustomEnchantmentsSection() {
        return plugin.getConfig().getConfigurationSection("items.custom-enchantments");
    }

    public String getCustomItemName(Material material) {
        // Returns an empty string when the item has no name set.
        return plugin.getConfig().getString("items.custom-items." + material.name() + ".name", "");
    }

    public List<String> getCustomItemLore(Material material) {
        return plugin.getConfig().getStringList("items.custom-items." + material.name() + ".lore");
    }

    public double getCustomItemDamageMultiplier(Material material) {
        return plugin.getConfig().getDouble("items.custom-items." + material.name() + ".damage-multiplier", 1.0);
    }

    public void setCustomItemDamageMultiplier(Material material, double multiplier) {
        // Negative multipliers are stored as 0.0.
        plugin.getConfig().set("items.custom-items." + material.name() + ".damage-multiplier", Math.max(0.0, multiplier));
        plugin.saveConfig();
    }

    public Map<String, Integer> getCustomItemEnchantments(Material material) {
        ConfigurationSection sec = plugin.getConfig()
                .getConfigurationSection("items.custom-items." + material.name() + ".enchantments");
        Map<String, Integer> map = new HashMap<>();
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                // Values that are missing or not numeric default to level 1.
                map.put(key, sec.getInt(key, 1));
            }
        }
        return map;
    }

    /**
     * Persists the name of a custom item.
     */
    public void setCustomItemName(Material material, String name) {
        plugin.getConfig().set("items.custom-items." + material.name() + ".name", name);
        plugin.saveConfig();
    }

    /**
     * Persists the lore of a custom item as a list of lines (split on newline).
     */
    public void setCustomItemLore(Material material, String lore) {
        // The -1 limit keeps trailing empty lines, so "a\n\nb\n" becomes [a, "", b, ""].
        List<String> lines = List.of(lore.split("\\n", -1));
        plugin.getConfig().set("items.custom-items." + material.name() + ".lore", lines);
        plugin.saveConfig();
    }

    /**
     * Persists the enchantments for a custom item.
     */
    public void setCustomItemEnchantments(Material material, Map<String, Integer> enchantments) {
        String path = "items.custom-items." + material.name() + ".enchantments";
        // Setting a map replaces the whole enchantments section, so enchantments not passed in are
        // removed.
        plugin.getConfig().set(path, enchantments);
        plugin.saveConfig();
    }

    /**
     * Changes the material key of an existing custom item by copying its config section
     * to the new material key and removing the old one.
     */
    public void changeCustomItemMaterial(Material oldMaterial, Material newMaterial) {
        ConfigurationSection old = plugin.getConfig()
                .getConfigurationSection("items.custom-items." + oldMaterial.name());
        if (old == null) return;

        Map<String, Object> values = new HashMap<>();
        // Copies only top-level keys. Nested sections such as enchantments move as whole values.
        for (String key : old.getKeys(false)) {
            values.put(key, old.get(key));
        }

        // The old entry is deleted only after its values were gathered, since deleting first would
        // lose them. Keys already under the new material that the old entry lacks are kept.
        plugin.getConfig().set("items.custom-items." + oldMaterial.name(), null);
        String newPath = "items.custom-items." + newMaterial.name();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            plugin.getConfig().set(newPath + "." + entry.getKey(), entry.getValue());
        }
        plugin.saveConfig();
    }

    /**
     * Registers a new custom item (persisted to config).
     * Pass cooldown=0 and maxCarry=0 for no limits.
     * If already registered, the entry is updated.
     */
    public void registerCustomItem(Material material, boolean enabled, long cooldown, int maxCarry) {
        String path = "items.custom-items." + material.name();
        plugin.getConfig().set(path + ".enabled", enabled);
        plugin.getConfig().set(path + ".cooldown", cooldown);
        plugin.getConfig().set(path + ".max-carry", maxCarry);
        // Every call resets disabled-in-combat and no-enderchest to false, so re-registering an
        // item clears both flags.
        plugin.getConfig().set(path + ".disabled-in-combat", false);
        plugin.getConfig().set(path + ".no-enderchest", false);
        plugin.saveConfig();
    }

    /**
     * Removes a custom item from the config.
     */
    public void removeCustomItem(Material material) {
        plugin.getConfig().set("items.custom-items." + material.name(), null);
        plugin.saveConfig();
    }

    /**
     * Disables an item in combat, storing the armor-slot flag with it.
     */
    public void addCombatDisabledItem(Material material, boolean armorSlot) {
        String path = "combat.disabled-items." + material.name();
        // Writing armor-slot creates the combat.disabled-items.<NAME> section, and the existence
        // of that section is what isCombatDisabled tests.
        plugin.getConfig().set(path + ".armor-slot", armorSlot);
        plugin.saveConfig();
    }

    /**
     * Removes an item from the combat-disabled list.
     */
    public void removeCombatDisabledItem(Material material) {
        plugin.getConfig().set("combat.disabled-items." + material.name(), null);
        plugin.saveConfig();
    }

    public boolean isCombatDisabled(Material material) {
        // Tests only whether the section exists, not any value inside it.
        return plugin.getConfig()
                .isConfigurationSection("combat.disabled-items." + material.name());
    }

    /**
     * Returns true if the item is disabled during combat,
     * checking both custom-items disabled-in-combat flag and combat.disabled-items list.
     */
    public boolean isDisabledInCombat(Material material) {
        String name = material.name();
        ConfigurationSection custom = plugin.getConfig()
                .getConfigurationSection("items.custom-items");
        // An item is banned in combat when either its custom-items flag is true or a
        // combat.disabled-items section exists for it.
        boolean inCustom = custom != null && custom.contains(name)
                && custom.getBoolean(name + ".disabled-in-combat", false);
        return inCustom || isCombatDisabled(material);
    }

    /**
     * Returns true if the item has armor-slot=true in combat.disabled-items.
     */
    public boolean isCombatDisabledArmorSlot(Material material) {
        return plugin.getConfig().getBoolean(
                "combat.disabled-items." + material.name() + ".armor-slot", false);
    }

    /**
     * Registers a custom enchantment with a max level.
     * Sets max-level directly on the key.
     */
    public void registerCustomEnchantment(Enchantment enchant, int maxLevel) {
        // Stored under the same upper-case key that isEnchantmentAllowed reads.
        plugin.getConfig().set(
                "items.custom-enchantments." + enchant.getKey().getKey().toUpperCase() + ".max-level",
                maxLevel);
        plugin.saveConfig();
    }

    // Helpers

    private String friendly(Material material) {
        // Example: ENCHANTED_GOLDEN_APPLE becomes "enchanted golden apple".
        return material.name().replace("_", " ").toLowerCase();
    }
}
