/*
 * Builds a paged 54-slot staff menu that lists every player the server knows of. Online players
 * come first, then players are ordered by name, with 45 heads per page and controls in the bottom
 * row. renderInitial places the fixed controls once and hands off to updateLive, which re-sorts
 * the player list and redraws the head slots; the page arrows call updateLive again. onClick maps
 * a head slot back into the list from the latest redraw, then either starts Quick Manager for an
 * online target or opens that player's profile. The Search button asks for a name and resolves it
 * to a profile.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * /staff Player Manager.
 *
 * Lists all known players, online first, and opens the Player Profile view
 * on click.
 */
public class PlayerManagerMenu extends LiveGUI {

    private final EventsEnhanced plugin;
    /**
     * Zero-based page index, changed only by the arrow clicks, which keep it on pages that hold at
     * least one player.
     */
    private int page = 0;
    /**
     * Filled by updateLive and read by onClick, so a clicked slot resolves against the same
     * ordering that drew it.
     */
    private List<OfflinePlayer> sortedPlayers;

    public PlayerManagerMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Player Manager");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(45, new ItemBuilder(Material.ARROW).name("&cPrevious Page").build());
        inventory.setItem(48, new ItemBuilder(Material.BARRIER).name("&cBack").build());
        inventory.setItem(49, new ItemBuilder(Material.ANVIL).name("&eSearch Player").build());
        inventory.setItem(53, new ItemBuilder(Material.ARROW).name("&aNext Page").build());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Boolean ordering puts false before true, so reversed() moves online players to the
        // front. Within each group, names compare case-insensitively, and a null name sorts as an
        // empty string, ahead of any named player.
        sortedPlayers = Arrays.stream(Bukkit.getOfflinePlayers())
                .sorted(Comparator.comparing(OfflinePlayer::isOnline).reversed()
                        .thenComparing(p -> p.getName() == null ? "" : p.getName().toLowerCase()))
                .collect(Collectors.toList());

        // Slots 0-44 show list entries; on page 2 they show list indices 90 through 134.
        int startIndex = page * 45;
        for (int i = 0; i < 45; i++) {
            int playerIndex = startIndex + i;
            if (playerIndex < sortedPlayers.size()) {
                OfflinePlayer target = sortedPlayers.get(playerIndex);
                String status = target.isOnline() ? "&aOnline" : "&cOffline";
                inventory.setItem(i, new ItemBuilder(Material.PLAYER_HEAD)
                        .skull(target)
                        .name("&f" + target.getName())
                        .lore("&7Status: " + status, "&7Click to view profile")
                        .build());
            } else {
                // Clears heads left over from an earlier, fuller page, for example when the last
                // page holds only a few players.
                inventory.setItem(i, null);
            }
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling stops the viewer from taking or moving any displayed item.
        event.setCancelled(true);
        int slot = event.getRawSlot();

        if (slot == 48) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 49) {
            // A one-element array gives both lambdas a flag they are allowed to change.
            boolean[] chosen = {false};
            plugin.getBookInputManager().request(player,
                "Enter player name",
                "",
                input -> {
                    chosen[0] = true;
                    // A cached profile opens at once. Otherwise the name lookup below runs off the
                    // main thread, because Bukkit.getOfflinePlayer(String) can block while it
                    // resolves the name.
                    OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(input);
                    if (cached != null) {
                        new PlayerProfileMenu(plugin, player, cached).open();
                        return;
                    }
                    Msg.sendComponent(player, Msg.component(plugin.prefix() + "&7Looking up that player..."));
                    SchedulerBridge.runAsync(plugin, () -> {
                        OfflinePlayer target = Bukkit.getOfflinePlayer(input);
                        // The profile is opened back on the viewer's own scheduler, and only if
                        // they are still online when the lookup finishes.
                        SchedulerBridge.runAtEntity(plugin, player, () -> {
                            if (player.isOnline()) new PlayerProfileMenu(plugin, player, target).open();
                        });
                    });
                },
                // A name opens its profile, so the list comes back only after a blank answer or a timeout.
                () -> { if (!chosen[0]) new PlayerManagerMenu(plugin, player).open(); }
            );
            return;
        }
        if (slot == 45 && page > 0) { page--; updateLive(); return; }
        // With 90 players on page 1, (1 + 1) * 45 = 90 is not below 90, so no empty third page
        // opens.
        if (slot == 53 && (page + 1) * 45 < sortedPlayers.size()) { page++; updateLive(); return; }

        // Raw slots 45 and up are the control row or the viewer's own inventory, so only 0-44 are
        // treated as heads.
        if (slot >= 0 && slot < 45) {
            int playerIndex = page * 45 + slot;
            if (playerIndex < sortedPlayers.size()) {
                OfflinePlayer target = sortedPlayers.get(playerIndex);

                // Quick Manager mode applies only to online targets; offline players
                // still open the profile menu.
                if (target.isOnline()
                        && plugin.getStaffDataManager().isQuickManagerOn(player.getUniqueId())) {
                    plugin.getQuickManager().start(player, target.getPlayer());
                    return;
                }
                new PlayerProfileMenu(plugin, player, target).open();
            }
        }
    }
}
