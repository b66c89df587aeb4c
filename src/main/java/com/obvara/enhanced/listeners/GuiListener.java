package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.TabLockManager;
import com.obvara.enhanced.managers.GuiManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

/**
 * Routes clicks in a player's open GuiManager GUI to it and keeps its items in place. Staff menus
 * (LiveGUI) listen for their own clicks and closes.
 */
public final class GuiListener implements Listener {

    private final EventsEnhanced plugin;

    public GuiListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        GuiManager gui = plugin.getGuiManager();
        Inventory top = event.getView().getTopInventory();
        if (!gui.isBackingInventory(player, top)) return;
        // Every click is cancelled while the menu is on top, so shift-clicks and hotbar swaps
        // cannot move items in or out; only clicks on the menu itself reach the GUI.
        event.setCancelled(true);
        if (top.equals(event.getClickedInventory())) gui.getOpen(player).handleClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory top = event.getView().getTopInventory();
        if (!plugin.getGuiManager().isBackingInventory(player, top)) return;
        if (event.getRawSlots().stream().anyMatch(s -> s < top.getSize())) event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // GUIs register after opening, so closing the old view never forgets the new GUI.
        if (plugin.getGuiManager().isBackingInventory(player, event.getInventory())) {
            plugin.getGuiManager().unregister(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        TabLockManager.releaseAllFor(event.getPlayer());
    }
}
