/*
 * Lists the kits a player may claim in a 45-slot menu and claims one on click. It handles clicks
 * itself as a Listener: inventories created with the shared HOLDER marker are recognized by
 * identity, and every click in them is cancelled. The clicked raw slot is mapped to a kit by
 * repeating open()'s walk over the kit list with the same staff filter. After any claim attempt
 * the menu is rebuilt so cooldowns are current.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class KitSelectionMenu implements Listener {

    private final EventsEnhanced plugin;

    /**
     * Serves only as an identity marker for this menu's inventories; its getInventory throws
     * rather than returning one.
     */
    private static final class Holder implements InventoryHolder {
        @Override public Inventory getInventory() { throw new UnsupportedOperationException(); }
    }
    private static final Holder HOLDER = new Holder();

    // 21 kit slots in rows 1–3 of a 45-slot inventory
    private static final int[] SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };

    public KitSelectionMenu(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        if (!plugin.getConfig().getBoolean("kits.enabled", true)) {
            Msg.send(player, plugin.prefix() + "&cKits are currently disabled.");
            return;
        }

        Inventory inv = Msg.createInventory(HOLDER, 45, plugin.prefix() + "&aAvailable Kits");

        // Border
        for (int i = 0;  i <= 8;  i++) inv.setItem(i, ItemBuilder.filler());
        for (int i = 36; i <= 44; i++) inv.setItem(i, ItemBuilder.filler());
        inv.setItem(17, ItemBuilder.filler());
        inv.setItem(26, ItemBuilder.filler());
        // Set after the bottom border, so the close button replaces the filler at slot 40.
        inv.setItem(40, ItemBuilder.close());

        List<KitManager.Kit> kits = new ArrayList<>(plugin.getKitManager().getKits());
        // Staff means holding ee.kit.admin or being op; onClick repeats this exact check, so both
        // walks skip the same kits.
        boolean isStaff = player.hasPermission("ee.kit.admin") || player.isOp();

        int slotIndex = 0;
        for (KitManager.Kit kit : kits) {
            // Staff kits are skipped before the slot check, so hidden kits take no slot; at most
            // 21 kits are shown and any beyond that are left out.
            if (kit.opKit() && !isStaff) continue;
            if (slotIndex >= SLOTS.length) break;

            long cooldownLeft = plugin.getKitManager()
                .cooldownRemainingSeconds(player.getUniqueId(), kit);

            inv.setItem(SLOTS[slotIndex], new ItemBuilder(kit.opKit() ? Material.NETHERITE_INGOT : Material.CHEST)
                .name((cooldownLeft > 0 ? "&7" : "&a") + kit.name())
                .lore(
                    kit.opKit() ? "&5Staff kit" : "&7Click to claim.",
                    cooldownLeft > 0
                        ? "&cOn cooldown: " + formatSeconds(cooldownLeft)
                        : "&aReady to claim!"
                ).build());
            slotIndex++;
        }

        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // The holder's identity, not the title, marks this menu. Cancelling on the event's top
        // inventory also cancels clicks in the player's own inventory while the menu is open.
        if (e.getInventory().getHolder() != HOLDER) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player player)) return;

        int slot = e.getRawSlot();

        if (slot == 40) { player.closeInventory(); return; }

        // Walking the kits in the same order and with the same filter as open() is what ties a
        // slot to a kit; slot 12 is SLOTS[2], the third visible kit.
        List<KitManager.Kit> kits = new ArrayList<>(plugin.getKitManager().getKits());
        boolean isStaff = player.hasPermission("ee.kit.admin") || player.isOp();

        int slotIndex = 0;
        for (KitManager.Kit kit : kits) {
            if (kit.opKit() && !isStaff) continue;
            if (slotIndex >= SLOTS.length) break;
            if (SLOTS[slotIndex] == slot) {
                KitManager.ClaimResult result = plugin.getKitManager().claimKit(player, kit.name());
                switch (result.status()) {
                    case SUCCESS -> Msg.send(player, plugin.prefix() + "&aYou received the &e" + kit.name() + " &akit.");
                    case ON_COOLDOWN -> Msg.send(player, plugin.prefix() + "&cStill on cooldown: &e"
                        + formatSeconds(result.cooldownSecondsRemaining()));
                    // A kit removed since the menu was drawn comes back from claimKit as
                    // NOT_FOUND.
                    case NOT_FOUND -> Msg.send(player, plugin.prefix() + "&cThat kit no longer exists.");
                    case FAILED -> Msg.send(player, plugin.prefix() + "&cThat kit could not be given.");
                    default -> {}
                }
                // Reopening also re-checks kits.enabled, so if kits were disabled in the meantime,
                // the player gets the disabled message instead of the menu.
                open(player); // refresh
                return;
            }
            slotIndex++;
        }
    }

    /**
     * Splits into whole minutes and remaining seconds: 125 gives "2m 5s", 45 gives "45s" and 0
     * gives "0s".
     */
    private String formatSeconds(long seconds) {
        long m = seconds / 60; long s = seconds % 60;
        return m > 0 ? m + "m " + s + "s" : s + "s";
    }
}
