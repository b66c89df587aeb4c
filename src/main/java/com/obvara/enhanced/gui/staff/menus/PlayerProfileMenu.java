/*
 * Shows a staff profile for one player, who may be offline, in a 54-slot menu. Borders and fixed
 * action buttons are drawn once, while status, freeze state, note count, stats and rank are
 * redrawn by updateLive. renderInitial ends by calling updateLive, and the freeze toggle calls it
 * again so the button shows the new state at once. Clicks are routed by raw slot to child menus,
 * to spectating or to the freeze manager. Actions that need the live Player entity first check
 * that the target is online and send an offline message if not.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.RankManager;
import com.obvara.enhanced.managers.StatsManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class PlayerProfileMenu extends LiveGUI {

    private final EventsEnhanced plugin;
    /**
     * Kept as an OfflinePlayer so the profile works for players who are not connected; getPlayer()
     * is called only after an isOnline check.
     */
    private final OfflinePlayer target;

    public PlayerProfileMenu(EventsEnhanced plugin, Player player, OfflinePlayer target) {
        // Falls back to "Unknown" when the profile has no stored name.
        super(player, 54, "<dark_gray>Profile: " + (target.getName() != null ? target.getName() : "Unknown"));
        this.plugin = plugin;
        this.target = target;
    }

    @Override
    public void renderInitial() {
        // Borders
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        // Row 36-44 closes the frame below the content; slots 9/17, 18/26 and 27/35 are the left
        // and right edges of the three middle rows.
        for (int i = 36; i <= 44; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(9, ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.filler());
        inventory.setItem(26, ItemBuilder.filler());
        inventory.setItem(27, ItemBuilder.filler());
        inventory.setItem(35, ItemBuilder.filler());

        // Actions: Inventory | Ender Chest | Spectate | Punish | Rank
        inventory.setItem(20, new ItemBuilder(Material.CHEST)
                .name("&aInventory")
                .lore("&7View this player's inventory.", "&7Requires player to be online.")
                .build());
        inventory.setItem(21, new ItemBuilder(Material.ENDER_CHEST)
                .name("&dEnder Chest")
                .lore("&7View this player's ender chest.", "&7Requires player to be online.")
                .build());
        inventory.setItem(22, new ItemBuilder(Material.ENDER_EYE)
                .name("&dSpectate")
                .lore("&7Puts you in spectator mode", "&7and teleports you to this player.", "&7Requires player to be online.")
                .build());
        inventory.setItem(24, new ItemBuilder(Material.ANVIL)
                .name("&cPunish")
                .lore("&7Issue a native ban, mute, kick, or warning", "&7for this player.")
                .build());
        // This is only a placeholder: updateLive, called at the end of this method, replaces slot
        // 28 with the rank's name and details.
        inventory.setItem(28, new ItemBuilder(Material.NAME_TAG)
                .name("&bRank")
                .lore("&7View or assign this player's rank.", "&7Click to open rank picker.")
                .build());

        // Quick access to rollback explorer + death review
        inventory.setItem(10, new ItemBuilder(Material.CHEST_MINECART)
                .name("&6Inventory Rollback")
                .lore("&7Browse and restore recorded", "&7inventory snapshots for this player.")
                .build());
        inventory.setItem(16, new ItemBuilder(Material.SKELETON_SKULL)
                .name("&cDeath Review")
                .lore("&7Replay the 30 seconds before", "&7this player's recent deaths.")
                .build());

        // Navigation
        inventory.setItem(48, ItemBuilder.back());
        inventory.setItem(50, ItemBuilder.close());

        // Filling the live slots here means the first open already shows status, stats and rank.
        updateLive();
    }

    @Override
    public void updateLive() {
        boolean online = target.isOnline();
        String status = online ? "&aOnline" : "&cOffline";
        // Checked only when the target is online, because getPlayer() has no entity to return for
        // an offline target.
        boolean frozen = online && plugin.getFreezeManager().isFrozen(target.getPlayer());
        // Read once and shown both in the head's lore and on the Notes button, so the two agree
        // within one redraw.
        int notes = plugin.getPlayerNotesManager().getNoteCount(target.getUniqueId());

        // Player head, top center
        inventory.setItem(4, new ItemBuilder(Material.PLAYER_HEAD)
                .skull(target)
                .name("&f" + target.getName())
                .lore(
                        "&7Status: " + status,
                        "&7UUID: &8" + target.getUniqueId(),
                        "&7Notes: &e" + notes
                )
                .build());

        // Actions: Freeze | Notes | History
        inventory.setItem(30, new ItemBuilder(frozen ? Material.PACKED_ICE : Material.ICE)
                .name(frozen ? "&9&lUnfreeze" : "&9Freeze")
                .lore(
                        frozen ? "&7Click to unfreeze this player." : "&7Click to freeze this player.",
                        online ? "&aPlayer is online." : "&cPlayer is offline — cannot freeze."
                )
                .build());

        // Only a count of exactly 1 reads in the singular: 1 gives "1 note", while 0 and 3 give "0
        // notes" and "3 notes".
        inventory.setItem(32, new ItemBuilder(Material.NOTE_BLOCK)
                .name("&eNotes")
                .lore(
                        "&7" + notes + " note" + (notes == 1 ? "" : "s") + " on file.",
                        "&7Click to view or add notes."
                )
                .build());

        inventory.setItem(34, new ItemBuilder(Material.BOOK)
                .name("&bHistory")
                .lore("&7View this player's punishment history.", "&7Click to open the history log.")
                .build());

        // Stats: Kills | Playtime | Deaths | Event Wins
        StatsManager stats = plugin.getStatsManager();
        // Stats are looked up by UUID, so they display for offline targets too.
        int kills  = stats.getKills(target.getUniqueId());
        int deaths = stats.getDeaths(target.getUniqueId());
        int wins   = stats.getWins(target.getUniqueId());
        // formatPlaytime turns this long value into the text shown on the clock in slot 12.
        long playtime = stats.getLivePlaytime(target.getUniqueId());

        RankManager.Rank rank = plugin.getRankManager().getPlayerRank(target.getUniqueId());

        inventory.setItem(11, new ItemBuilder(Material.DIAMOND_SWORD)
                .name("&cKills: &f" + kills)
                .build());
        inventory.setItem(13, new ItemBuilder(Material.SKELETON_SKULL)
                .name("&7Deaths: &f" + deaths)
                .build());
        inventory.setItem(15, new ItemBuilder(Material.NETHER_STAR)
                .name("&6Event Wins: &f" + wins)
                .build());
        inventory.setItem(12, new ItemBuilder(Material.CLOCK)
                .name("&ePlaytime: &f" + StatsManager.formatPlaytime(playtime))
                .build());
        // Overwrites the placeholder from renderInitial with the target's current rank: display
        // name, id, prefix and weight.
        inventory.setItem(28, new ItemBuilder(Material.NAME_TAG)
                .name("&bRank: &f" + rank.displayName())
                .lore(
                        "&7ID: &f" + rank.id(),
                        "&7Prefix: &f" + rank.prefix(),
                        "&7Weight: &e" + rank.weight(),
                        "&7Click to assign a different rank."
                )
                .build());
    }

    @Override
    protected String lockKey() {
        // Built from the target's UUID, so every profile menu for the same player yields the same
        // key, whoever is viewing.
        return "player:" + target.getUniqueId();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Every click is cancelled, so no button can be taken out of the menu.
        event.setCancelled(true);
        int slot = event.getRawSlot();

        switch (slot) {
            case 22 -> { // Spectate
                if (!target.isOnline()) {
                    Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline.");
                    return;
                }
                Player t = target.getPlayer();
                // Spectator mode has to be set before setSpectatorTarget, since the camera can
                // only attach while in spectator mode. The target is set once the async teleport
                // has finished, so the teleport can't detach it.
                player.setGameMode(GameMode.SPECTATOR);
                SchedulerBridge.teleportAsync(player, t.getLocation()).thenRun(() -> player.setSpectatorTarget(t));
                Msg.send(player, plugin.prefix() + "&dNow spectating &f" + t.getName()
                        + "&d. Re-open /staff to return.");
                // Closing the menu hands control back to the viewer right away, while the teleport
                // may still be pending.
                player.closeInventory();
            }
            case 20 -> { // Inventory
                if (!target.isOnline()) {
                    Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline.");
                    return;
                }
                new PlayerInventoryMenu(plugin, player, target).open();
            }
            case 21 -> { // Ender Chest
                if (!target.isOnline()) {
                    Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline.");
                    return;
                }
                // Opens the same menu as the Inventory case; the extra true argument is the only
                // difference.
                new PlayerInventoryMenu(plugin, player, target, true).open();
            }
            // Punish and Rank open without an online check, so they work for offline targets too.
            case 24 -> new PunishMenu(plugin, player, target).open();
            case 28 -> new RankPickerMenu(plugin, player, target).open();
            case 30 -> { // Freeze / Unfreeze
                if (!target.isOnline()) {
                    Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline.");
                    return;
                }
                Player t = target.getPlayer();
                // The choice comes from the freeze manager's current state, not from the icon
                // shown, so a click always flips whatever state is current.
                if (plugin.getFreezeManager().isFrozen(t)) {
                    plugin.getFreezeManager().unfreeze(t, player);
                } else {
                    plugin.getFreezeManager().freeze(t, player);
                }
                // Redraws at once so the Freeze/Unfreeze label and ice icon match the new state.
                updateLive();
            }
            case 32 -> new NotesMenu(plugin, player, target).open();
            case 34 -> new HistoryMenu(plugin, player, target).open();
            case 10 -> new InventoryRollbackMenu(plugin, player, target).open();
            case 16 -> new DeathReviewMenu(plugin, player, target).open();
            // A new PlayerManagerMenu starts on page 0, not on the page the profile was opened
            // from.
            case 48 -> new PlayerManagerMenu(plugin, player).open();
            case 50 -> player.closeInventory();
            default -> { /* ignore */ }
        }
    }
}
