/*
 * Lists up to 21 stored inventory snapshots of one player in columns 1 to 7 of rows 1 to 3, each
 * named by its time and kind. Clicking a snapshot rolls the player back to it. updateLive
 * refetches the list from the InventorySnapshotManager and keeps it in a field, so onClick maps
 * the clicked slot to the same snapshot that was drawn. The clock in slot 40 takes a manual
 * snapshot. Both snapshotting and rollback need the target online because they act on the live
 * player. After either action the list is redrawn.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.InventorySnapshotManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Lists the stored inventory snapshots of a player. Clicking a snapshot rolls
 * the online player's inventory back to it; the {@link InventorySnapshotManager}
 * is expected to snapshot the prior state first.
 */
public final class InventoryRollbackMenu extends LiveGUI {

    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("MMM d, HH:mm:ss").withZone(ZoneId.systemDefault());

    // Rows 1-3 are the history list; rows 0 and 4 are chrome.
    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
    };

    private final EventsEnhanced plugin;
    private final OfflinePlayer target;

    /** Snapshots currently shown, index-aligned with the filled {@link #SLOTS}. */
    private List<InventorySnapshotManager.Snapshot> snapshots;

    public InventoryRollbackMenu(EventsEnhanced plugin, Player staff, OfflinePlayer target) {
        super(staff, 45, "<dark_gray>Inventory Rollback: " + (target.getName() != null ? target.getName() : "Unknown"));
        this.plugin = plugin;
        this.target = target;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 36; i <= 44; i++) inventory.setItem(i, ItemBuilder.filler());

        // Right-edge slots of rows 1 and 2 get filler so the list area is framed.
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(26, ItemBuilder.filler());

        inventory.setItem(36, ItemBuilder.back());

        // Takes a manual snapshot of the online player's current inventory.
        inventory.setItem(40, new ItemBuilder(Material.CLOCK)
                .name("&aTake Snapshot Now")
                .lore("&7Only works while the player is online.",
                        "&7Click to snapshot their current inventory.")
                .build());

        inventory.setItem(44, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        snapshots = plugin.getInventorySnapshotManager().getSnapshots(target.getUniqueId());

        // Snapshot i goes to SLOTS[i], so the list fills row by row. Any snapshots beyond the 21st
        // are not shown.
        for (int i = 0; i < SLOTS.length; i++) {
            if (i >= snapshots.size()) {
                // Unused list slots get filler rather than being cleared. The click loop ignores
                // them because their index is past the end of snapshots.
                inventory.setItem(SLOTS[i], ItemBuilder.filler());
                continue;
            }
            InventorySnapshotManager.Snapshot snap = snapshots.get(i);

            // Icon reflects what took the snapshot, so history reads at a
            // glance instead of being N identical chests.
            Material icon = switch (snap.label()) {
                // Any label other than the three matched here falls through to a plain chest.
                case "death" -> Material.SKELETON_SKULL;
                case "pre-rollback-safety" -> Material.SHIELD;
                case "manual" -> Material.CLOCK;
                default -> Material.CHEST;
            };

            inventory.setItem(SLOTS[i], new ItemBuilder(icon)
                    .name("&e" + FMT.format(Instant.ofEpochMilli(snap.timestampMillis())))
                    .lore("&7Type: &f" + snap.label(),
                            "&7Click to preview & confirm rollback.")
                    .build());
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 36) { new PlayerProfileMenu(plugin, player, target).open(); return; }
        if (slot == 44) { player.closeInventory(); return; }

        if (slot == 40) {
            // target.getPlayer() is only used while the player is online, hence the check before
            // take.
            if (!target.isOnline()) {
                Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline — cannot snapshot.");
                return;
            }
            plugin.getInventorySnapshotManager().take(target.getPlayer(), "manual");
            Msg.send(player, plugin.prefix() + "&aSnapshot taken.");
            updateLive();
            return;
        }

        // Finds the list index of the clicked slot. Clicks on filler past the last snapshot, or on
        // slots outside SLOTS, fall through and do nothing.
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i] != slot || i >= snapshots.size()) continue;
            InventorySnapshotManager.Snapshot snap = snapshots.get(i);
            if (!target.isOnline()) {
                Msg.send(player, plugin.prefix() + "&c" + target.getName() + " is offline — cannot roll back.");
                return;
            }
            // The returned flag picks the message. On success it tells staff the prior state was
            // snapshotted first. The redraw that follows then lists whatever snapshots the manager
            // now holds.
            boolean ok = plugin.getInventorySnapshotManager().rollback(target.getPlayer(), snap);
            Msg.send(player, plugin.prefix() + (ok
                    ? "&aRolled back &f" + target.getName() + "&a's inventory to &e"
                            + FMT.format(Instant.ofEpochMilli(snap.timestampMillis())) + "&a. Their prior state was snapshotted first."
                    : "&cRollback failed — check console."));
            updateLive();
            return;
        }
    }
}
