/*
 * Edits the social module's enable flag and the maximum nickname length in the config from a
 * 27-slot tab under the commands menu. The toggle and the sign-input callback each save the config
 * and redraw at once, while slot 22 saves again and confirms in chat. The back button returns to
 * CommandsMenu rather than the main staff menu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class SocialConfigMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public SocialConfigMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Commands > Social");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply")
            .lore("&7Writes social settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // The defaults here, module off and length 16, are the same ones onClick uses when a key
        // is missing.
        boolean enabled = plugin.getConfig().getBoolean("social.enabled", false);
        int maxLen = plugin.getConfig().getInt("social.nick-max-length", 16);

        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("&fSocial Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
            .lore("&7Left-click to toggle.").build());
        inventory.setItem(12, new ItemBuilder(Material.OAK_SIGN)
            .name("&eMax Nickname Length: &f" + maxLen)
            .lore("&7Left-click to type an exact value.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            // Flips from the same false default as the display, then saves and redraws
            // immediately.
            case 10 -> { plugin.getConfig().set("social.enabled", !plugin.getConfig().getBoolean("social.enabled", false)); plugin.saveConfig(); updateLive(); }
            // The sign prompt is seeded with the current length. A submitted value is stored,
            // saved and drawn into this menu, while cancelling opens a new SocialConfigMenu.
            case 12 -> plugin.getSignInputManager().requestNumberInput(player, "nick-max-length",
                    plugin.getConfig().getInt("social.nick-max-length", 16),
                    value -> { plugin.getConfig().set("social.nick-max-length", value); plugin.saveConfig(); updateLive(); },
                    () -> new SocialConfigMenu(plugin, player).open());
            case 18 -> new CommandsMenu(plugin, player).open();
            // Both settings are already saved as they change, so this button writes the config
            // again and sends the confirmation.
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aSocial settings saved!"); }
            case 26 -> player.closeInventory();
        }
    }
}
