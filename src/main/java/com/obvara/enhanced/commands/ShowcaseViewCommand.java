/*
 * Builds a snapshot inventory of a target player's items for the viewer, with a shared Holder
 * instance as the marker. The two event handlers cancel clicks and drags in any inventory whose
 * holder is that marker, so the items shown there are not moved by clicks or drags. Items are
 * cloned, so later changes to the target's inventory do not appear in an open view.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * /showcaseview <uuid> <inv|hand> — run by clicking a ShowcaseListener chat token. Opens a
 * read-only copy of that player's inventory or held item; as a Listener it cancels every click
 * and drag in such a view.
 */
public class ShowcaseViewCommand implements CommandExecutor, Listener {

    private final EventsEnhanced plugin;

    /** Identity marker for the view inventories, as in KitSelectionMenu. */
    private static final class Holder implements InventoryHolder {
        /**
         * Only the object's identity is used, through == in the handlers, so this method throws
         * instead of returning an inventory.
         */
        @Override public Inventory getInventory() { throw new UnsupportedOperationException(); }
    }
    private static final Holder HOLDER = new Holder();

    public ShowcaseViewCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player viewer)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!plugin.getConfig().getBoolean("showcase.enabled", true)) { Msg.send(viewer, plugin.prefix() + "&cThat's disabled."); return true; }
        if (args.length < 2) { Msg.send(viewer, plugin.prefix() + "&7Usage: /showcaseview <player-uuid> <inv|hand>"); return true; }
        Player target = null;
        // A malformed UUID makes fromString throw. The exception is swallowed, so target stays
        // null and the same offline message is shown.
        try { target = Bukkit.getPlayer(UUID.fromString(args[0])); } catch (IllegalArgumentException ignored) {}
        if (target == null) { Msg.send(viewer, plugin.prefix() + "&cThat player is no longer online."); return true; }

        Inventory view;
        // Any second argument other than hand shows the full inventory.
        if (args[1].equalsIgnoreCase("hand")) {
            view = Msg.createInventory(HOLDER, 27, "&8" + target.getName() + "'s held item");
            // Slot 13 is the centre of the three-row, 27-slot view.
            view.setItem(13, target.getInventory().getItemInMainHand().clone());
        } else {
            view = Msg.createInventory(HOLDER, 45, "&8" + target.getName() + "'s Inventory");
            // Main storage on rows 1-3, the hotbar on row 4, armour and off-hand on row 5.
            ItemStack[] contents = target.getInventory().getContents();
            for (int i = 0; i < contents.length && i < 45; i++) {
                // Player slots 0-8 map to 27-35, slots 9-35 move up nine to 0-26, and 36 onward
                // keep their index. Slot 2 therefore lands at 29, and slot 20 at 11.
                if (contents[i] != null) view.setItem(i < 9 ? i + 27 : i < 36 ? i - 9 : i, contents[i].clone());
            }
        }
        viewer.openInventory(view);
        return true;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Comparing against the single HOLDER instance with == matches only views built by this
        // class.
        if (e.getInventory().getHolder() == HOLDER) e.setCancelled(true);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory().getHolder() == HOLDER) e.setCancelled(true);
    }
}
