/*
 * Shows limiter settings for six fixed built-in items and for any custom items stored under
 * items.custom-items, and edits them from inventory clicks. renderInitial lays out the borders and
 * control buttons once, then calls updateLive, which redraws every item slot from the plugin
 * config. The config and the current page are the only state the methods share. onClick maps the
 * clicked raw slot to a config key, then flips or cycles a value or opens sign input for an exact
 * number, saves the config and calls updateLive again. Custom keys are re-read and sorted on every
 * redraw and click, so slot positions and key lookups agree.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Inventory menu for configuring item limiters.
 * Built-in items (ender pearl, totem, etc.) are rendered as a compact horizontal row.
 * Custom items are rendered as a centered, paginated block below.
 */
public final class TrackedItemsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    /**
     * Values cycled by right-click, in seconds as the lore shows; nextPreset steps to the next
     * entry and wraps to 0 after 60.
     */
    private static final int[] COOLDOWN_PRESETS = {0, 1, 3, 5, 8, 10, 15, 20, 30, 45, 60};
    /**
     * Values cycled by the drop key; 0 is shown as unlimited, and 64 wraps back to 0.
     */
    private static final int[] CARRY_PRESETS    = {0, 1, 2, 3, 4, 8, 16, 32, 64};

    /** Ordered built-in item keys — maps 1-to-1 to slots 10-15 in the second row. */
    private static final List<String> BUILTIN_KEYS = List.of(
            "ender-pearl",
            "totem",
            "golden-apple",
            "enchanted-golden-apple",
            "mace",
            "wind-charge"
    );

    /**
     * Centered slots for custom items (row 3) — fills 7 slots at a time, paginated.
     * Slot layout: 28-34 (7 slots, centered in a 9-column inventory).
     */
    private static final int[] CUSTOM_SLOTS = {28, 29, 30, 31, 32, 33, 34};
    private static final int ADD_BUTTON_SLOT = 46;
    /**
     * Slot 53 doubles as the close button when custom items fit on one page, and onClick tells the
     * two roles apart through hasNextPageAvailable.
     */
    private static final int NEXT_PAGE_SLOT = 53;

    /**
     * Zero-based page of the custom-item block; each new instance, including those reopened by the
     * input callbacks, starts at page 0, and updateLive clamps it when items are removed.
     */
    private int page = 0;

    public TrackedItemsMenu(EventsEnhanced plugin, Player player) {
        // 54 slots gives six rows of nine.
        super(player, 54, "<dark_gray>Staff OS > Limiters > Tracked Items");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Background fillers
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());   // top border
        // Divider rows around the custom block; slot 45 is filled here but is overwritten by the
        // back button just below.
        for (int i = 18; i <= 27; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 35; i <= 45; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 47; i <= 52; i++) inventory.setItem(i, ItemBuilder.filler()); // bottom border

        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(ADD_BUTTON_SLOT, addItemButton());
        // Placeholder only: updateLive immediately replaces slot 53 with either an arrow or this
        // close button, depending on the page count.
        inventory.setItem(NEXT_PAGE_SLOT, ItemBuilder.close());

        updateLive();
    }

    @Override
    public void updateLive() {
        // Render built-in items in the second row (slots 10-15)
        for (int i = 0; i < BUILTIN_KEYS.size(); i++) {
            // Slot 10 + index must match onClick, which recovers the key with slot - 10.
            inventory.setItem(10 + i, builtinItemDisplay(BUILTIN_KEYS.get(i)));
        }

        // Render custom items paginated in the centered block (slots 28-34)
        List<String> keys = sortedCustomItemKeys();
        // Example: 15 keys gives (15 - 1) / 7 = 2, so three pages; with no keys, Java's truncating
        // division gives (0 - 1) / 7 = 0, so one empty page.
        int maxPage = Math.max(0, (keys.size() - 1) / CUSTOM_SLOTS.length);
        // Keeps page valid after keys are removed, e.g. when the last page empties the view moves
        // back one page.
        if (page > maxPage) page = maxPage;
        int start = page * CUSTOM_SLOTS.length;

        for (int i = 0; i < CUSTOM_SLOTS.length; i++) {
            int keyIndex = start + i;
            int slot = CUSTOM_SLOTS[i];
            if (keyIndex < keys.size()) {
                inventory.setItem(slot, customItemDisplay(keys.get(keyIndex)));
            } else {
                // Unused slots get filler so icons from a previously shown page don't stay behind.
                inventory.setItem(slot, ItemBuilder.filler());
            }
        }

        // True exactly when there is more than one page; the arrow then cycles and wraps,
        // otherwise slot 53 shows the close button.
        boolean hasNextPage = keys.size() > (page + 1) * CUSTOM_SLOTS.length || maxPage > 0;
        if (hasNextPage) {
            inventory.setItem(NEXT_PAGE_SLOT, new ItemBuilder(Material.ARROW)
                    .name("&e&lNext Page")
                    .lore("&7Page " + (page + 1) + " / " + (maxPage + 1),
                            "&8Click to cycle pages.")
                    .build());
        } else {
            inventory.setItem(NEXT_PAGE_SLOT, ItemBuilder.close());
        }
    }

    /** Returns custom-item keys sorted alphabetically, for stable pagination. */
    private List<String> sortedCustomItemKeys() {
        // A missing section yields an empty list rather than null, so callers can always size and
        // index the result.
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("items.custom-items");
        List<String> keys = new ArrayList<>();
        if (section != null) keys.addAll(section.getKeys(false));
        // Sorting gives the same order on every call, which onClick relies on when it maps a slot
        // back to a key.
        Collections.sort(keys);
        return keys;
    }

    private ItemStack addItemButton() {
        return new ItemBuilder(Material.HOPPER)
                .name("&b&lAdd Item")
                .lore("&7Hold the item you want to track",
                        "&7in your main hand, then click here.",
                        "&8It will be added with default settings",
                        "&8(disabled, 0s cooldown, no carry limit).")
                .build();
    }

    /**
     * The key is expected to be a Material enum name, as handleAddItem stores it; any other key
     * falls back to a barrier icon. The label is the enum name lowercased with spaces, e.g.
     * DIAMOND_SWORD becomes diamond sword.
     */
    private ItemStack customItemDisplay(String key) {
        ConfigurationSection s = plugin.getConfig().getConfigurationSection("items.custom-items." + key);
        // With no section at all the item reads as OFF, while a section that lacks enabled reads
        // as ON.
        boolean on = s != null && s.getBoolean("enabled", true);
        int cooldown = s != null ? s.getInt("cooldown", 0) : 0;
        int maxCarry = s != null ? s.getInt("max-carry", 0) : 0;
        Material mat;
        try {
            mat = Material.valueOf(key);
        } catch (IllegalArgumentException ex) {
            mat = Material.BARRIER;
        }
        String label = mat.name().replace("_", " ").toLowerCase();
        return new ItemBuilder(mat)
                .name((on ? "&a" : "&c") + label + ": " + (on ? "&aON" : "&cOFF"))
                .lore(
                        "&7Cooldown: &e" + cooldown + "s  &8(right-click to cycle)",
                        "&7Max carry: &e" + (maxCarry == 0 ? "∞" : String.valueOf(maxCarry)) + "  &8(drop-key to cycle)",
                        "&8Left-click: toggle  |  Right-click: cooldown  |  Drop key: carry",
                        "&8Shift+Right-click: type exact cooldown",
                        "&8Ctrl+Drop key: type exact max carry",
                        "&8Shift-click: remove from tracked items")
                .build();
    }

    private ItemStack builtinItemDisplay(String key) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("items." + key);
        // Unlike custom items, a built-in with no config section shows as enabled, matching the
        // true default that the toggle in onClick reads.
        boolean enabled = section == null || section.getBoolean("enabled", true);
        int cooldown = section == null ? 0 : section.getInt("cooldown", 0);
        int maxCarry = section == null ? 0 : section.getInt("max-carry", 0);
        // Any key not listed here falls back to a barrier.
        Material material = switch (key) {
            case "ender-pearl" -> Material.ENDER_PEARL;
            case "totem" -> Material.TOTEM_OF_UNDYING;
            case "golden-apple" -> Material.GOLDEN_APPLE;
            case "enchanted-golden-apple" -> Material.ENCHANTED_GOLDEN_APPLE;
            case "mace" -> Material.MACE;
            case "wind-charge" -> Material.WIND_CHARGE;
            default -> Material.BARRIER;
        };
        String label = key.replace("-", " ");
        return new ItemBuilder(material)
                .name((enabled ? "&a" : "&c") + label + ": " + (enabled ? "&aON" : "&cOFF"))
                .lore(
                        "&7Cooldown: &e" + cooldown + "s  &8(right-click to cycle)",
                        "&7Max carry: &e" + (maxCarry == 0 ? "∞" : String.valueOf(maxCarry)) + "  &8(drop-key to cycle)",
                        "&8Left-click: toggle | Right-click: cooldown | Drop: carry",
                        "&8Shift+Right-click: exact cooldown",
                        "&8Ctrl+Drop: exact max carry")
                .build();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling first keeps every menu icon from being taken or moved, whichever branch runs.
        event.setCancelled(true);
        // Raw slots 0-53 are this menu; clicks in the player's own inventory have higher raw slots
        // and match no branch.
        int slot = event.getRawSlot();
        boolean right = event.isRightClick();
        boolean drop = event.getClick() == ClickType.DROP;
        boolean controlDrop = event.getClick() == ClickType.CONTROL_DROP;
        boolean shift = event.isShiftClick();

        if (slot == 45) {
            new LimitersMenu(plugin, player).open();
            return;
        }

        // Must run before the page-cycling branch, so that when slot 53 shows the close button the
        // click closes the menu instead.
        if (slot == NEXT_PAGE_SLOT && !hasNextPageAvailable()) {
            player.closeInventory();
            return;
        }

        if (slot == ADD_BUTTON_SLOT) {
            handleAddItem();
            // Redraws so a newly registered item appears right away.
            updateLive();
            return;
        }

        if (slot == NEXT_PAGE_SLOT) {
            List<String> keys = sortedCustomItemKeys();
            int maxPage = Math.max(0, (keys.size() - 1) / CUSTOM_SLOTS.length);
            // Wraps around: from the last of three pages, (2 + 1) % 3 = 0.
            if (maxPage > 0) page = (page + 1) % (maxPage + 1);
            updateLive();
            return;
        }

        // Built-in items — slot 10-15
        if (slot >= 10 && slot <= 15) {
            String key = BUILTIN_KEYS.get(slot - 10);
            // Tested before the plain right-click branch, so shift+right opens exact input instead
            // of cycling the preset.
            if (shift && right) {
                int current = plugin.getConfig().getInt("items." + key + ".cooldown", 0);
                // The first callback writes the typed number, saves and redraws this instance; the
                // second opens a fresh menu, which starts back on page 0.
                plugin.getSignInputManager().requestNumberInput(player, key + " cooldown", current, value -> {
                    plugin.getConfig().set("items." + key + ".cooldown", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new TrackedItemsMenu(plugin, player).open());
                return;
            }
            // CONTROL_DROP is its own click type, so it is tested before the plain drop branch
            // below.
            if (controlDrop) {
                int current = plugin.getConfig().getInt("items." + key + ".max-carry", 0);
                plugin.getSignInputManager().requestNumberInput(player, key + " max carry", current, value -> {
                    plugin.getConfig().set("items." + key + ".max-carry", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new TrackedItemsMenu(plugin, player).open());
                return;
            }
            // Any click that is neither right nor drop, shift-left included, toggles enabled; the
            // read default of true matches builtinItemDisplay.
            if (!right && !drop) {
                plugin.getConfig().set("items." + key + ".enabled",
                        !plugin.getConfig().getBoolean("items." + key + ".enabled", true));
            } else if (right) {
                int current = plugin.getConfig().getInt("items." + key + ".cooldown", 0);
                plugin.getConfig().set("items." + key + ".cooldown", nextPreset(COOLDOWN_PRESETS, current));
            } else {
                int current = plugin.getConfig().getInt("items." + key + ".max-carry", 0);
                plugin.getConfig().set("items." + key + ".max-carry", nextPreset(CARRY_PRESETS, current));
            }
            plugin.saveConfig();
            updateLive();
            return;
        }

        // Custom items — paginated centered slots
        for (int slotIndex = 0; slotIndex < CUSTOM_SLOTS.length; slotIndex++) {
            // Finds the clicked slot's position in the block; a slot outside the block matches
            // nothing and the click is ignored.
            if (CUSTOM_SLOTS[slotIndex] != slot) continue;

            int keyIndex = page * CUSTOM_SLOTS.length + slotIndex;
            List<String> keys = sortedCustomItemKeys();
            // Filler slots past the last key do nothing.
            if (keyIndex >= keys.size()) return;
            String key = keys.get(keyIndex);
            if (shift && right) {
                int current = plugin.getConfig().getInt("items.custom-items." + key + ".cooldown", 0);
                plugin.getSignInputManager().requestNumberInput(player, "Item cooldown", current, value -> {
                    plugin.getConfig().set("items.custom-items." + key + ".cooldown", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new TrackedItemsMenu(plugin, player).open());
                return;
            }
            if (controlDrop) {
                int current = plugin.getConfig().getInt("items.custom-items." + key + ".max-carry", 0);
                plugin.getSignInputManager().requestNumberInput(player, "Item max carry", current, value -> {
                    plugin.getConfig().set("items.custom-items." + key + ".max-carry", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new TrackedItemsMenu(plugin, player).open());
                return;
            }
            // Shift+right was handled above, so this is a shift-left click; setting the whole
            // section to null deletes the item and all its settings from the config.
            if (shift) {
                // Shift-click removes the custom item from tracked items
                plugin.getConfig().set("items.custom-items." + key, null);
                Msg.send(player, plugin.prefix() + "&cStopped tracking &e" + key.toLowerCase() + "&c.");
            } else {
                cycleCustomItem(key, right, drop);
            }
            plugin.saveConfig();
            updateLive();
            return;
        }
    }

    /**
     * Same condition as in updateLive, recomputed from fresh keys so the click agrees with what is
     * drawn.
     */
    private boolean hasNextPageAvailable() {
        List<String> keys = sortedCustomItemKeys();
        int maxPage = Math.max(0, (keys.size() - 1) / CUSTOM_SLOTS.length);
        return keys.size() > (page + 1) * CUSTOM_SLOTS.length || maxPage > 0;
    }

    private void handleAddItem() {
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand holds AIR, so there is nothing to track.
        if (held == null || held.getType() == Material.AIR) {
            Msg.send(player, plugin.prefix() + "&cHold the item you want to track in your main hand first.");
            return;
        }
        Material mat = held.getType();
        // The Material enum name becomes the config key, which customItemDisplay later turns back
        // into a Material.
        String key = mat.name();
        // Checking the config path rejects duplicates, so each material is tracked at most once.
        if (plugin.getConfig().contains("items.custom-items." + key)) {
            Msg.send(player, plugin.prefix() + "&e" + key.toLowerCase() + " &cis already tracked.");
            return;
        }
        // Registered disabled, with no cooldown and no carry limit.
        plugin.getItemManager().registerCustomItem(mat, false, 0L, 0);
        Msg.send(player, plugin.prefix() + "&aNow tracking &e" + key.toLowerCase() + "&a. Configure it in the menu.");
    }

    /**
     * Same left/right/drop split as the built-ins, but under items.custom-items.<key>; the caller
     * saves and redraws afterwards.
     */
    private void cycleCustomItem(String key, boolean right, boolean drop) {
        String base = "items.custom-items." + key;
        if (!right && !drop) {
            plugin.getConfig().set(base + ".enabled", !plugin.getConfig().getBoolean(base + ".enabled", true));
        } else if (right) {
            int cur = plugin.getConfig().getInt(base + ".cooldown", 0);
            plugin.getConfig().set(base + ".cooldown", nextPreset(COOLDOWN_PRESETS, cur));
        } else {
            int cur = plugin.getConfig().getInt(base + ".max-carry", 0);
            plugin.getConfig().set(base + ".max-carry", nextPreset(CARRY_PRESETS, cur));
        }
    }

    /**
     * Returns the entry after the one equal to current; if current is the last entry or no preset
     * at all, returns the first. E.g. cooldown 5 gives 8, 60 gives 0, and a typed 7 gives 0.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++) {
            if (presets[i] == current) return presets[i + 1];
        }
        return presets[0];
    }
}
