/*
 * Lets staff toggle the web control module and edit three text settings under web-control: relay
 * URL, server address and dashboard page URL. updateLive draws each value from the config. onClick
 * toggles slot 10 directly and sends shift-clicks on slots 11-13 to requestText, which opens book
 * input and stores the trimmed result. Every change is saved right away and the menu is redrawn.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Settings for the Web Control API and the web dashboard.
 *
 * Text values are typed through the book input and written straight into config.yml.
 */
public final class WebsiteSettingsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    public WebsiteSettingsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Website");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // Top and bottom rows are filler; slots 18 and 26 are then overwritten by the back and
        // close buttons.
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 18; i <= 26; i++) inventory.setItem(i, ItemBuilder.filler());

        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Unlike the command modules, this reads as enabled when the key is absent.
        boolean enabled = plugin.getConfig().getBoolean("web-control.enabled", true);
        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&fWeb Control API: " + (enabled ? "&aENABLED" : "&cDISABLED"))
                .lore("&7Also toggleable from Module Toggler.", "&7Left-click to toggle.")
                .build());

        inventory.setItem(11, new ItemBuilder(Material.BEACON)
                .name("&bRelay URL")
                .lore("&7&f" + plugin.getConfig().getString("web-control.relay-url", ""),
                        "&7The wss:// address this server connects TO.",
                        "&cChanging this needs a server restart",
                        "&cto actually reconnect elsewhere.",
                        "&8Shift-click to edit.")
                .build());

        String serverAddress = plugin.getConfig().getString("web-control.server-address", "");
        // Counts as unset when blank or still starting with CHANGE_ME; the warning line then
        // replaces the value in the lore.
        boolean addressUnset = serverAddress.isBlank() || serverAddress.startsWith("CHANGE_ME");
        inventory.setItem(12, new ItemBuilder(Material.COMPASS)
                .name("&bServer Address")
                .lore(addressUnset
                                ? "&cNot set yet — the /staff dashboard link won't work."
                                : "&7&f" + serverAddress,
                        "&7The IP/hostname players use to join.",
                        "&cInclude the port (host:port) if not 25565 —",
                        "&cshared relays tell servers apart by it.",
                        "&8Shift-click to edit.")
                .build());

        inventory.setItem(13, new ItemBuilder(Material.PAPER)
                .name("&bDashboard Page URL")
                .lore("&7&f" + plugin.getConfig().getString("web-control.dashboard-page-url", ""),
                        "&7Where dashboard.html is actually hosted.",
                        "&8Shift-click to edit.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();

        if (slot == 18) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 26) { player.closeInventory(); return; }

        if (slot == 10) {
            plugin.getConfig().set("web-control.enabled", !plugin.getConfig().getBoolean("web-control.enabled", true));
            plugin.saveConfig();
            // Reads the value back after setting it, so applyModuleToggle receives the newly
            // stored state.
            plugin.applyModuleToggle("web-control.enabled", plugin.getConfig().getBoolean("web-control.enabled"));
            updateLive();
            return;
        }

        // Text items react only to shift-clicks, so a plain click on them never opens the editor.
        if (!event.isShiftClick()) return;

        if (slot == 11) {
            requestText("Relay URL", "web-control.relay-url");
        } else if (slot == 12) {
            requestText("Server Address", "web-control.server-address");
        } else if (slot == 13) {
            requestText("Dashboard Page URL", "web-control.dashboard-page-url");
        }
    }

    private void requestText(String label, String path) {
        // An absent path starts the editor with an empty string.
        String current = plugin.getConfig().getString(path, "");
        plugin.getBookInputManager().request(player, label, current, value -> {
            // Surrounding whitespace is dropped before storing; the second callback instead
            // reopens a fresh menu.
            plugin.getConfig().set(path, value.trim());
            plugin.saveConfig();
            Msg.send(player, plugin.prefix() + "&a" + label + " saved.");
            updateLive();
        }, () -> new WebsiteSettingsMenu(plugin, player).open());
    }

}
