/*
 * Builds a 27-slot status view for either the crown or the hunt event, chosen once by isCrown, and
 * turns clicks on it into actions. open() paints filler first, then the status, holder or claim,
 * cycle and admin items from the current manager state and config, then shows the inventory and
 * registers this object with the GuiManager. handleClick maps the raw slot back to those
 * positions. It re-checks event state, pending claims and permissions at click time, so a button
 * drawn earlier only acts if its condition still holds. Slot 22 returns to the main menu in both
 * modes.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class EventStatusGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;
    /**
     * Fixed for the life of the object; both open() and handleClick branch on it, so a crown view
     * never calls the hunt manager and a hunt view never calls the crown manager.
     */
    private final boolean isCrown;

    public EventStatusGui(EventsEnhanced plugin, Player player, boolean isCrown) {
        this.plugin = plugin;
        this.player = player;
        this.isCrown = isCrown;
        String title = isCrown ? "&8&l\uD83D\uDC51 Crown Event Status" : "&8&l\u2694 Hunt Event Status";
        this.inv = Msg.createInventory(null, 27, title);
    }

    @Override
    public Inventory getInventory() { return inv; }

    public void open() {
        // Fill background
        for (int i = 0; i < 27; i++) {
            // Every slot gets filler first, so the later setItem calls only overwrite the
            // positions they use; slots left untouched, such as 13 when there is no holder or
            // claim, stay filler.
            inv.setItem(i, ItemBuilder.filler());
        }

        if (isCrown) {
            boolean active = plugin.getCrownManager().isActive();
            UUID holderUuid = plugin.getCrownManager().getCrownHolder();
            // holder is null both when no holder UUID is set and when that player is not online,
            // and the lore below shows "Unknown" in either case.
            Player holder = holderUuid != null ? Bukkit.getPlayer(holderUuid) : null;

            // Status item
            ItemBuilder statusItem = new ItemBuilder(active ? Material.GOLD_INGOT : Material.GRAY_DYE)
                .name(active ? "&a&lCROWN EVENT ACTIVE" : "&7Crown Event Inactive");
            if (active) {
                statusItem.lore(
                    "&7Time remaining: &e" + Msg.formatTime(plugin.getCrownManager().getRemainingSeconds()),
                    "&7Crown holder: &e" + (holder != null ? holder.getName() : "Unknown")
                );
            } else {
                // When the event is inactive, the lore shows the next-event text and the
                // configured duration, which defaults to 30 minutes when crown.duration-minutes is
                // unset.
                statusItem.lore(
                    "&7Next event: &e" + plugin.getCrownManager().getNextEventInfo(),
                    "&7Duration: &e" + plugin.getConfig().getLong("crown.duration-minutes", 30) + " minutes"
                );
            }
            inv.setItem(11, statusItem.build());

            // Holder info
            if (active && holder != null) {
                // Slot 13 shows the holder's head only while the event runs and the holder is
                // online. When the event is inactive it shows a claim chest if this player has a
                // pending claim, and handleClick checks that claim again before acting.
                inv.setItem(13, new ItemBuilder(Material.PLAYER_HEAD)
                    .name("&6Crown Holder")
                    .lore("&e" + holder.getName(), "&7is currently holding the crown.")
                    .skull(holder).build());
            } else if (!active && plugin.getCrownManager().hasPendingClaim(player)) {
                inv.setItem(13, new ItemBuilder(Material.CHEST)
                    .name("&6&lClaim Prize")
                    .lore("&7Your crown prize is ready.", "&eClick to claim it.")
                    .build());
            }

            // Cycle info
            inv.setItem(15, new ItemBuilder(Material.CLOCK)
                .name("&7Cycle Info")
                .lore(
                    "&7Cycle: &e" + plugin.getConfig().getLong("crown.cycle-hours", 0) + "h",
                    "&7Duration: &e" + plugin.getConfig().getLong("crown.duration-minutes", 30) + "m"
                ).build());

            // Admin buttons
            if (player.hasPermission("ee.crown.admin")) {
                // An admin sees only one of the two buttons: Force Start at slot 20 while the
                // event is inactive, or Force End at slot 24 while it is active.
                if (!active) inv.setItem(20, new ItemBuilder(Material.GREEN_CONCRETE).name("&a&lForce Start").lore("&7Click to force-start Crown Event.", "&cAdmin only.").build());
                else inv.setItem(24, new ItemBuilder(Material.RED_CONCRETE).name("&c&lForce End").lore("&7Click to force-end Crown Event.", "&cAdmin only.").build());
            }

        } else {
            // Hunt mode has no holder or claim item, so slot 13 stays filler; its cycle default
            // below is 4 hours, where the crown's is 0.
            boolean active = plugin.getHuntManager().isActive();
            ItemBuilder statusItem = new ItemBuilder(active ? Material.GOLDEN_SWORD : Material.GRAY_DYE)
                .name(active ? "&a&lHUNT EVENT ACTIVE" : "&7Hunt Event Inactive");
            if (active) {
                statusItem.lore(
                    "&7Time remaining: &e" + Msg.formatTime(plugin.getHuntManager().getRemainingSeconds())
                );
            } else {
                statusItem.lore(
                    "&7Next event: &e" + plugin.getHuntManager().getNextEventInfo(),
                    "&7Duration: &e" + plugin.getConfig().getLong("hunt.hunt-minutes", 30) + " minutes"
                );
            }
            inv.setItem(11, statusItem.build());

            inv.setItem(15, new ItemBuilder(Material.CLOCK)
                .name("&7Cycle Info")
                .lore(
                    "&7Cycle: &e" + plugin.getConfig().getLong("hunt.cycle-hours", 4) + "h",
                    "&7Duration: &e" + plugin.getConfig().getLong("hunt.hunt-minutes", 30) + "m"
                ).build());

            if (player.hasPermission("ee.hunt.admin")) {
                if (!active) inv.setItem(20, new ItemBuilder(Material.GREEN_CONCRETE).name("&a&lForce Start").lore("&7Click to force-start Hunt Event.", "&cAdmin only.").build());
                else inv.setItem(24, new ItemBuilder(Material.RED_CONCRETE).name("&c&lForce End").lore("&7Click to force-end Hunt Event.", "&cAdmin only.").build());
            }
        }

        // Back button
        inv.setItem(22, ItemBuilder.back());

        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        // Raw slots 0 to 26 are this view's own slots; higher raw slots belong to the player's
        // inventory and match none of the checks below.
        int slot = e.getRawSlot();

        if (slot == 22) {
            plugin.getGuiManager().openMainMenu(player);
            return;
        }

        if (isCrown) {
            // Claim prize
            if (slot == 13 && plugin.getCrownManager().hasPendingClaim(player)) {
                // The manager's result text is sent behind the plugin prefix, and the view is
                // closed after the claim.
                String result = plugin.getCrownManager().claimPrize(player);
                Msg.send(player, plugin.prefix() + result);
                player.closeInventory();
                return;
            }
            // Admin
            if (!player.hasPermission("ee.crown.admin")) return;
            if (slot == 20 && !plugin.getCrownManager().isActive()) {
                // Each action closes the view before calling the manager, so the player is not
                // left on a status screen that no longer matches the event state.
                player.closeInventory();
                plugin.getCrownManager().start(player, null);
            } else if (slot == 24 && plugin.getCrownManager().isActive()) {
                player.closeInventory();
                plugin.getCrownManager().stop(player);
            }
        } else {
            if (!player.hasPermission("ee.hunt.admin")) return;
            if (slot == 20 && !plugin.getHuntManager().isActive()) {
                player.closeInventory();
                plugin.getHuntManager().start(player, false);
            } else if (slot == 24 && plugin.getHuntManager().isActive()) {
                player.closeInventory();
                // The hunt's end call is forceStop(false) without the player, unlike the crown's
                // stop(player).
                plugin.getHuntManager().forceStop(false);
            }
        }
    }
}
