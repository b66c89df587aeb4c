/*
 * Renders a 45-slot staff inventory that lists kits in fourteen fixed slots and turns clicks into
 * kit actions: create a kit from the viewer's inventory, delete one, or give one to an online
 * player by name. renderInitial draws the border and fixed buttons once, then updateLive fills the
 * kit slots. onClick maps a raw slot back to a kit by re-reading the kit list in the same order,
 * so a click acts on whichever kit is at that index now. Name prompts go through the book input
 * manager, and its cancel callback reopens a fresh copy of this menu.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Kit list: left-click a kit gives it to a named player; shift-click deletes it. */
public final class KitManagementMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    /**
     * Two rows of seven inner slots. Index i here pairs with kits.get(i), so at most 14 kits are
     * shown and any later kits get no slot.
     */
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};

    public KitManagementMenu(EventsEnhanced plugin, Player player) {
        super(player, 45, "<dark_gray>Staff OS > Kits");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int i = 0; i <= 8; i++)  inventory.setItem(i, ItemBuilder.filler());
        for (int i = 36; i <= 44; i++) inventory.setItem(i, ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(26, ItemBuilder.filler());
        // Slot 36 was set to filler by the loop above and is overwritten here, so the back button
        // depends on coming after that loop.
        inventory.setItem(36, ItemBuilder.back());
        inventory.setItem(40, new ItemBuilder(Material.EMERALD)
                .name("&a&lCreate Kit From Held Inventory")
                .lore("&7Whatever is in your inventory right now",
                        "&7becomes the new kit's contents.",
                        "&7Click, then type a name.").build());
        inventory.setItem(44, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // The kits are copied into a list so each one can be picked by the same index as its slot.
        java.util.List<KitManager.Kit> kits =
                new java.util.ArrayList<>(plugin.getKitManager().getKits());
        for (int i = 0; i < SLOTS.length; i++) {
            // Slots past the kit count get filler. This also clears a slot left over after a
            // delete shifts the remaining kits down by one.
            if (i >= kits.size()) {
                inventory.setItem(SLOTS[i], ItemBuilder.filler());
                continue;
            }
            KitManager.Kit kit = kits.get(i);
            inventory.setItem(SLOTS[i], new ItemBuilder(
                    kit.opKit() ? Material.NETHERITE_INGOT : Material.CHEST)
                    .name((kit.opKit() ? "&5" : "&e") + kit.name())
                    .lore("&7Cooldown: &f" + (kit.cooldownSeconds() == 0 ? "none"
                                    : kit.cooldownSeconds() + "s"),
                            "&7Staff-only: " + (kit.opKit() ? "&aYES" : "&cNO"),
                            "&8Left-click: give to a player",
                            "&8Shift-click: delete this kit")
                    .build());
        }
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 36) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 44) { player.closeInventory(); return; }
        if (slot == 40) {
            plugin.getBookInputManager().request(player, "New kit name", "", name -> {
                // The kit is built from the trimmed name and the viewer's current inventory, with
                // cooldown 0 and not staff-only. A false result is reported only as a generic
                // failure.
                boolean created = plugin.getKitManager().createKit(name.trim(), player, 0L, false);
                Msg.send(player, plugin.prefix() + (created
                        ? "&aKit &e" + name.trim() + " &acreated from your current inventory."
                        : "&cFailed to create kit — check console."));
            }, () -> new KitManagementMenu(plugin, player).open());
            return;
        }
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i] != slot) continue;
            java.util.List<KitManager.Kit> kits =
                    new java.util.ArrayList<>(plugin.getKitManager().getKits());
            // A click on a filler slot past the kit count does nothing.
            if (i >= kits.size()) return;
            KitManager.Kit kit = kits.get(i);
            if (event.isShiftClick()) {
                // Shift-click deletes at once with no confirmation. The redraw below moves the
                // later kits into earlier slots.
                plugin.getKitManager().deleteKit(kit.name());
                Msg.send(player, plugin.prefix() + "&cDeleted kit &e" + kit.name() + "&c.");
                updateLive();
                return;
            }
            // The kit is captured now and given only after the prompt returns. The name is trimmed
            // and looked up among online players, and a null lookup sends a "not online" message
            // instead of giving.
            plugin.getBookInputManager().request(player, "Give " + kit.name() + " to (player name)", "", targetName -> {
                Player target = Bukkit.getPlayer(targetName.trim());
                if (target == null) {
                    Msg.send(player, plugin.prefix() + "&c" + targetName.trim() + " is not online.");
                    return;
                }
                plugin.getKitManager().giveKit(target, kit);
                Msg.send(player, plugin.prefix() + "&aGave kit &e" + kit.name()
                        + " &ato " + target.getName() + ".");
                Msg.send(target, plugin.prefix() + "&aYou received the &e" + kit.name() + " &akit.");
            }, () -> new KitManagementMenu(plugin, player).open());
            return;
        }
    }
}
