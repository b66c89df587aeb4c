/*
 * Shows the player's saved homes as beds in a chest view sized to the configured maximum,
 * teleporting on click and deleting on shift-click. open() copies the home names into homeNames in
 * map iteration order and places them from slot 9 onward. handleClick maps a raw slot back through
 * that same list, so the list must not change between drawing and clicking. The back button always
 * sits at size - 5, the middle of the bottom row.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class HomeGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;
    /**
     * Index i holds the home drawn in slot 9 + i; each open() clears and refills it.
     */
    private final List<String> homeNames = new ArrayList<>();

    public HomeGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        int max = plugin.getHomeManager().getMaxHomes();
        // Rounds max up to whole rows and adds a header and a footer row, with at least 27 slots
        // and at most 54: max 5 gives (13/9)*9+18 = 27, max 20 gives 27+18 = 45, and max 40 gives
        // 63, which is cut to 54.
        int size = Math.max(27, ((max + 8) / 9) * 9 + 18);
        size = Math.min(size, 54);
        // The title count is read here at construction, while the info item counts the homes again
        // in open().
        this.inv = Msg.createInventory(null, size, "&8&l\uD83C\uDFE0 Your Homes &7(" + plugin.getHomeManager().getHomes(player).size() + "/" + max + ")");
    }

    @Override
    public Inventory getInventory() { return inv; }

    public void open() {
        Map<String, Location> homes = plugin.getHomeManager().getHomes(player);
        homeNames.clear();
        homeNames.addAll(homes.keySet());

        // Each home in a slot from 9 on: click to teleport, shift-click to delete
        int slot = 9;
        // At most 36 homes are placed, in slots 9 to 44.
        for (int i = 0; i < homeNames.size() && i < 36; i++) {
            String name = homeNames.get(i);
            Location loc = homes.get(name);
            // A location whose world is missing is labeled "?" so getName() is never called on
            // null.
            String world = loc.getWorld() != null ? loc.getWorld().getName() : "?";

            inv.setItem(slot++, new ItemBuilder(Material.RED_BED)
                .name("&a" + name)
                .lore(
                    "&7World: &e" + world,
                    "&7X: &e" + loc.getBlockX() + " &7Y: &e" + loc.getBlockY() + " &7Z: &e" + loc.getBlockZ(),
                    "&7",
                    "&eClick &7to teleport here.",
                    "&cShift+Click &7to delete this home."
                ).build());
        }

        // Filler then back button
        for (int i = 0; i < 9; i++) inv.setItem(i, ItemBuilder.filler());
        int lastRow = inv.getSize() - 9;
        for (int i = lastRow; i < inv.getSize(); i++) inv.setItem(i, ItemBuilder.filler());
        // In a 27-slot view this is slot 22; in a 54-slot view it is slot 49.
        inv.setItem(inv.getSize() - 5, ItemBuilder.back());

        // Info item center top
        inv.setItem(4, new ItemBuilder(Material.NETHER_STAR)
            .name("&6Homes &7(" + homeNames.size() + "/" + plugin.getHomeManager().getMaxHomes() + ")")
            .lore(
                "&7You have &e" + homeNames.size() + " &7of &e" + plugin.getHomeManager().getMaxHomes() + " &7homes used.",
                "&7Use &e/sethome <name> &7to add more."
            ).build());

        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        int slot = e.getRawSlot();
        int invSize = inv.getSize();
        boolean shift = e.isShiftClick();

        // Uses the current size, so the back slot matches wherever open() placed the button.
        if (slot == invSize - 5) {
            // Back button
            plugin.getGuiManager().openMainMenu(player);
            return;
        }

        // Home item click (slots 9+)
        int homeIdx = slot - 9;
        // Slots below 9 give a negative index and are ignored, and so is the bottom filler row.
        if (homeIdx >= 0 && homeIdx < homeNames.size() && slot < invSize - 9) {
            String name = homeNames.get(homeIdx);
            if (shift) {
                // Delete home
                player.closeInventory();
                // The home manager reports failure as a non-null message, which is shown to the
                // player; null means the home was deleted.
                String err = plugin.getHomeManager().deleteHome(player, name);
                if (err != null) Msg.send(player, plugin.prefix() + err);
                else Msg.send(player, plugin.prefix() + "&aHome &e" + name + " &adeleted.");
            } else {
                // Teleport
                player.closeInventory();
                String err = plugin.getHomeManager().teleportHome(player, name);
                if (err != null) Msg.send(player, plugin.prefix() + err);
            }
        }
    }
}
