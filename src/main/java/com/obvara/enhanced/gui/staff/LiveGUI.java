/*
 * Base for chest menus bound to one player: open() claims an optional per-tab lock, registers the
 * instance as a Bukkit listener, draws it, and adds it to a shared set. One repeating task walks
 * that set and calls updateLive() on each open menu. The click and drag handlers cancel moves into
 * slots that isFreeSlot() rejects, then hand clicks to the subclass. The close handler undoes
 * open(): it leaves the set, unregisters the listener and releases the lock.
 */
package com.obvara.enhanced.gui.staff;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Base inventory menu for the StaffOS hub. Supports live refresh every
 * 2 seconds (40 ticks), click-guard for filler/background slots, and
 * optional {@link TabLockManager} single-viewer enforcement.
 */
@SuppressWarnings({"deprecation", "removal"})
public abstract class LiveGUI implements Listener {

    // Shared by every player's menus. A ConcurrentHashMap key set lets the ticker iterate while
    // menus are added or removed without a ConcurrentModificationException.
    private static final Set<LiveGUI> OPEN_GUIS = ConcurrentHashMap.newKeySet();
    private static volatile boolean tickerStarted = false;

    protected final Player player;
    protected final Inventory inventory;
    protected final EventsEnhanced plugin;

    protected LiveGUI(Player player, int size, String title) {
        this.player = player;
        this.plugin = JavaPlugin.getPlugin(EventsEnhanced.class);
        // No inventory holder is passed, so the handlers below recognise this menu by comparing
        // against this exact inventory instance.
        this.inventory = Msg.createInventory(null, size, Msg.mm(title));
    }

    /** Draw the static slots once. Live slots are filled by {@link #updateLive()}. */
    public abstract void renderInitial();

    /** Refresh the dynamic parts of the GUI (counts, loads, tags). */
    public abstract void updateLive();

    /** Handle a click in this GUI. */
    public abstract void onClick(InventoryClickEvent event);

    /**
     * Slots that allow interaction (cursor pickup allowed). By default every
     * slot is filler-cancelled. Subclasses override to widen this set.
     */
    protected boolean isFreeSlot(int slot) { return false; }

    public final void open() {
        String key = lockKey();
        if (key != null) {
            // On a failed claim nothing is registered or opened, so the player's current screen
            // stays as it is.
            if (!TabLockManager.tryLock(key, player)) {
                Msg.send(player, plugin.prefix() + "&c" +
                        TabLockManager.holderName(key) + " &7is already using this tab. Try again in a moment.");
                return;
            }
        }
        // Registration comes before the inventory opens, so the first click is already guarded.
        // Rendering runs before openInventory, so the chest is filled when it appears.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        renderInitial();
        player.openInventory(inventory);
        OPEN_GUIS.add(this);
        ensureTicker(plugin);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!event.getWhoClicked().equals(player)) return;
        if (!event.getView().getTopInventory().equals(inventory)) return;

        boolean topClicked = event.getClickedInventory() != null
                && event.getClickedInventory().equals(inventory);

        // Raw slots below the top inventory's size are that inventory's own indices. A shift-click
        // from the player's inventory would push an item into the top, so it is blocked unless
        // some slot is free. onClick still runs for every click and may change the cancellation.
        if (topClicked && !isFreeSlot(event.getRawSlot())) {
            event.setCancelled(true);
        } else if (!topClicked && event.isShiftClick() && !hasAnyFreeSlot()) {
            event.setCancelled(true);
        }

        onClick(event);
    }

    private boolean hasAnyFreeSlot() {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (isFreeSlot(i)) return true;
        }
        return false;
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!event.getWhoClicked().equals(player)) return;
        if (!event.getView().getTopInventory().equals(inventory)) return;
        // A drag is refused if any touched slot is a non-free top slot. Slots in the player's own
        // inventory are ignored.
        boolean touches = event.getRawSlots().stream()
                .anyMatch(s -> s < inventory.getSize() && !isFreeSlot(s));
        if (touches) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!event.getInventory().equals(inventory)) return;
        if (!event.getPlayer().equals(player)) return;
        OPEN_GUIS.remove(this);
        HandlerList.unregisterAll(this);
        String key = lockKey();
        if (key != null) TabLockManager.unlock(key, player);
    }

    /** Override to opt into single-viewer enforcement. */
    protected String lockKey() { return null; }

    // Synchronized together with the volatile flag, so at most one repeating task starts per class
    // load, however many menus open. A menu whose refresh throws is logged and skipped, so the
    // others still refresh.
    private static synchronized void ensureTicker(EventsEnhanced plugin) {
        if (tickerStarted) return;
        tickerStarted = true;
        SchedulerBridge.runGlobalTimer(plugin, () -> {
            for (LiveGUI gui : OPEN_GUIS) {
                try {
                    gui.updateLive();
                } catch (Exception ex) {
                    plugin.getLogger().warning("[StaffOS] Failed to refresh "
                            + gui.getClass().getSimpleName() + ": " + ex.getMessage());
                }
            }
        }, 40L, 40L);
    }
}
