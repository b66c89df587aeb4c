/*
 * Lists online players who are neither the viewer nor in any team as heads sorted by name, and
 * sends a team invite for the head clicked. open() takes a snapshot into candidates and
 * handleClick indexes that snapshot by slot, so a click acts on the list as drawn, not on who is
 * online now.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class TeamInvitePickerMenu implements GuiManager.EeGui {
    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;
    /**
     * Stays empty until open() runs, so a click before that finds no candidate.
     */
    private List<Player> candidates = List.of();

    public TeamInvitePickerMenu(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv = Msg.createInventory(null, 54, "&8&lInvite a Player");
    }

    public void open() {
        candidates = Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.equals(player))
                .filter(p -> plugin.getTeamManager().getTeamOf(p) == null)
                .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.<Player>toList());

        // Slots 0-44 are rewritten on every open: heads for the first 45 candidates and null for
        // the rest, which clears old heads; further candidates are not shown.
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, i < candidates.size()
                    ? new ItemBuilder(Material.PLAYER_HEAD).skull(candidates.get(i))
                    .name("&a" + candidates.get(i).getName())
                    .lore("&7Click to send a team invite.").build()
                    : null);
        }
        inv.setItem(49, ItemBuilder.back());
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override public Inventory getInventory() {
        return inv;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 49) {
            // Back builds a fresh team panel, which rereads the team state.
            new TeamGui(plugin, player).open();
            return;
        }
        if (slot < 0 || slot >= 45) {
            return;
        }
        // The slot number is the candidate index, so empty slots past the list are ignored.
        if (slot >= candidates.size()) {
            return;
        }
        Player target = candidates.get(slot);
        player.closeInventory();
        // The window closes first; the manager's error, if any, is sent with the prefix, and
        // success prints nothing here.
        String error = plugin.getTeamManager().invite(player, target);
        if (error != null) {
            Msg.send(player, plugin.prefix() + error);
        }
    }
}
