/*
 * Shows the viewer's incoming teleport requests as up to seven heads and accepts or denies the one
 * clicked. open() copies the requests from the TPA manager into a local list and draws borders
 * plus heads or a placeholder. It then opens and registers the window. handleClick maps the slot
 * back to that list, so it acts on the requests as they were when drawn. It hands the choice to
 * the TPA manager and reports any error string it returns.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.models.TpaRequest;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * TPA requests panel.
 *
 * Layout (3 rows):
 *   [row 0]  filler
 *   [slots 9-15] PLAYER_HEAD — one slot per incoming TPA request
 *   [row 2]  filler
 *   [slot 22] Back to main menu
 *
 * Clicking a head ACCEPTS and closes the GUI.
 * Shift+Click DENIES.
 */
public class TpaGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;
    // Cache of requests currently shown — index matches slot offset
    private final List<TpaRequest> requests = new ArrayList<>();

    public TpaGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv    = Msg.createInventory(null, 27, "&8&l📨 TPA Requests");
    }

    public void open() {
        // The list is cleared before refilling so a repeated open() holds no stale requests.
        requests.clear();
        requests.addAll(plugin.getTpaManager().getIncomingRequests(player.getUniqueId()));

        // Border row 0 and row 2
        for (int i = 0; i < 9; i++) inv.setItem(i, ItemBuilder.filler());
        for (int i = 18; i < 27; i++) inv.setItem(i, ItemBuilder.filler());

        if (requests.isEmpty()) {
            // The placeholder sits in the request row at slot 13; handleClick ignores it because
            // with no requests every index fails the size check.
            inv.setItem(13, new ItemBuilder(Material.BARRIER)
                    .name("&7No pending TPA requests")
                    .lore("&7You have no incoming teleport requests.")
                    .build());
        } else {
            // Only the first seven requests get heads, in slots 9 to 15; later ones stay in the
            // list but can't be clicked.
            for (int i = 0; i < requests.size() && i < 7; i++) {
                TpaRequest req = requests.get(i);
                Player requester = Bukkit.getPlayer(req.getRequester());
                // An offline requester shows as "Unknown", and the skull falls back to the
                // offline-player record for the same UUID.
                String rName = requester != null ? requester.getName() : "Unknown";
                // Any type other than TPA is worded as a request for the viewer to come to the
                // requester.
                String type = req.getType() == TpaRequest.Type.TPA
                        ? "wants to teleport to you"
                        : "wants you to teleport to them";
                inv.setItem(9 + i, new ItemBuilder(Material.PLAYER_HEAD)
                        .name("&e" + rName)
                        .lore("&7" + rName + " " + type + ".",
                              "&7",
                              "&eClick &7to accept.",
                              "&cShift+Click &7to deny.")
                        .skull(requester != null ? requester : Bukkit.getOfflinePlayer(req.getRequester()))
                        .build());
            }
        }

        // Back button
        inv.setItem(22, ItemBuilder.back());

        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public Inventory getInventory() { return inv; }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Raw slots 0-26 are this window; clicks in the player's inventory give raw slots of 27 or
        // more and fail the index check.
        int slot = event.getRawSlot();

        if (slot == 22) {
            // Back
            plugin.getGuiManager().openMainMenu(player);
            return;
        }

        // Determine which request was clicked (slots 9-15)
        int idx = slot - 9;
        // Rejects row 0 (negative index), slots 16 and 17 (index 7 and 8), row 2, and empty slots
        // past the list; e.g. slot 12 with three requests gives idx 3 and is ignored.
        if (idx < 0 || idx >= requests.size() || idx >= 7) return;

        TpaRequest req = requests.get(idx);
        // Looked up only for the name in the deny message; "player" is used when they are offline.
        Player requester = Bukkit.getPlayer(req.getRequester());

        // Shift-click denies and any other click accepts; both close the window before calling the
        // manager.
        if (event.isShiftClick()) {
            // Deny
            player.closeInventory();
            String err = plugin.getTpaManager().deny(player, req);
            if (err != null) Msg.send(player, plugin.prefix() + err);
            else Msg.send(player, plugin.prefix() + "&cTPA request from &e" +
                    (requester != null ? requester.getName() : "player") + " &cdenied.");
        } else {
            // Accept
            player.closeInventory();
            // Accept prints only an error here; on success nothing is sent from this panel.
            String err = plugin.getTpaManager().accept(player, req);
            if (err != null) Msg.send(player, plugin.prefix() + err);
        }
    }
}
