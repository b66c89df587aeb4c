/*
 * Shows and edits the economy module's enabled flag, starting balance and currency symbol in a
 * 27-slot menu. Each change goes straight into the plugin config and is saved. It then triggers
 * updateLive, which rereads all three values and redraws slots 10, 12 and 14. Numeric entry uses
 * the sign number input and the symbol uses the text sign input; cancelling either opens a fresh
 * EconomyConfigMenu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class EconomyConfigMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public EconomyConfigMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Commands > Economy");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply").lore("&7Writes economy settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());

        updateLive();
    }

    @Override
    public void updateLive() {
        // When keys are missing the defaults are: disabled, a balance of 0.0 and the symbol "$".
        boolean enabled = plugin.getConfig().getBoolean("economy.enabled", false);
        double startingBalance = plugin.getConfig().getDouble("economy.starting-balance", 0.0);
        String currencySymbol = plugin.getConfig().getString("economy.currency-symbol", "$");

        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fEconomy Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7Left-click to toggle.")
                .build());

        // The balance is drawn from the double reading, so an unset value appears as "0.0".
        inventory.setItem(12, new ItemBuilder(Material.GOLD_NUGGET)
                .name("&eStarting Balance: &f" + startingBalance)
                .lore("&7Left-click to type an exact value.")
                .build());

        inventory.setItem(14, new ItemBuilder(Material.NAME_TAG)
                .name("&eCurrency Symbol: &f" + currencySymbol)
                .lore("&7Left-click to type an exact value.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);

        // Raw slots not listed below fall through the switch with no effect.
        switch (event.getRawSlot()) {
            case 10:
                // The toggle is saved immediately, so Save & Apply is not needed for it to
                // persist.
                plugin.getConfig().set("economy.enabled", !plugin.getConfig().getBoolean("economy.enabled", false));
                plugin.saveConfig();
                updateLive();
                break;
            case 18:
                new CommandsMenu(plugin, player).open();
                break;
            case 12:
                // The prompt is seeded with the balance read through getInt, while the display
                // uses getDouble; the submitted value is stored as given, saved, and redrawn.
                plugin.getSignInputManager().requestNumberInput(player, "starting-balance", plugin.getConfig().getInt("economy.starting-balance", 0), value -> {
                    plugin.getConfig().set("economy.starting-balance", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new EconomyConfigMenu(plugin, player).open());
                break;
            case 14:
                // Seeds the sign with the current symbol, or "$" when unset.
                plugin.getTextSignInputManager().request(player, "currency-symbol", plugin.getConfig().getString("economy.currency-symbol", "$"), value -> {
                    plugin.getConfig().set("economy.currency-symbol", value);
                    plugin.saveConfig();
                    updateLive();
                }, () -> new EconomyConfigMenu(plugin, player).open());
                break;
            case 22:
                // Every edit above already saves, so this only writes the config again and
                // confirms in chat.
                plugin.saveConfig();
                Msg.send(player, plugin.prefix() + "&aEconomy settings saved!");
                break;
            case 26:
                player.closeInventory();
                break;
        }
    }
}
