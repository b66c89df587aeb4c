package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.EventStatusGui;
import com.obvara.enhanced.gui.HomeGui;
import com.obvara.enhanced.gui.ItemLimiterGui;
import com.obvara.enhanced.gui.LeaderboardsGui;
import com.obvara.enhanced.gui.MainMenuGui;
import com.obvara.enhanced.gui.PortalStatusGui;
import com.obvara.enhanced.gui.TeamGui;
import com.obvara.enhanced.gui.TpaGui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Tracks which player has which EeGui open. Also owns openers for every GUI.
 */
public class GuiManager {

    /**
     * Only the GUI openers use the plugin reference.
     */
    private final EventsEnhanced plugin;
    /** uuid → open GUI instance (if any). */
    private final Map<UUID, EeGui> openGuis = new HashMap<>();

    /**
     * Constructs the manager.
     */
    public GuiManager(EventsEnhanced plugin) { this.plugin = plugin; }

    /** Registers {@code gui} as the player's currently open GUI. */
    public void register(Player p, EeGui gui) { openGuis.put(p.getUniqueId(), gui); }

    /** Forgets the player's open GUI. */
    public void unregister(Player p)           { openGuis.remove(p.getUniqueId()); }

    /** @return the player's currently open GUI, or {@code null} if none */
    public EeGui getOpen(Player p)             { return openGuis.get(p.getUniqueId()); }

    /**
     * @return {@code true} when the inventory passed in is the inventory
     *         of the player's currently-open GUI
     */
    public boolean isBackingInventory(Player p, Inventory inv) {
        EeGui gui = openGuis.get(p.getUniqueId());
        // Compares against the one inventory registered for this player, so clicks in any other
        // inventory are not routed to the GUI.
        return gui != null && gui.getInventory().equals(inv);
    }

    // GUI openers

    /** Opens the main menu for {@code p}. */
    public void openMainMenu(Player p)         { new MainMenuGui(plugin, p).open(); }
    /** Opens the team GUI for {@code p}. */
    public void openTeamGui(Player p)          { new TeamGui(plugin, p).open(); }
    /** Opens the home GUI for {@code p}. */
    public void openHomeGui(Player p)          { new HomeGui(plugin, p).open(); }
    /** Opens the teleport request GUI for {@code p}. */
    public void openTpaGui(Player p)           { new TpaGui(plugin, p).open(); }
    /** Opens the hunt-event status GUI for {@code p}. */
    public void openHuntGui(Player p)          { new EventStatusGui(plugin, p, false).open(); }
    /** Opens the crown-event status GUI for {@code p}. */
    public void openCrownGui(Player p)         { new EventStatusGui(plugin, p, true ).open(); }
    /** Opens the portal status GUI for {@code p}. */
    public void openPortalGui(Player p)        { new PortalStatusGui(plugin, p).open(); }
    /** Opens the item limiter GUI for {@code p}. */
    public void openItemLimiterGui(Player p)   { new ItemLimiterGui(plugin, p).open(); }
    /** Opens the leaderboards GUI for {@code p}. */
    public void openLeaderboardsGui(Player p)  { new LeaderboardsGui(plugin, p).open(); }

    /** Implemented by every plugin GUI to handle clicks. */
    public interface EeGui {
        /**
         * @return the inventory currently displayed to the player
         */
        Inventory getInventory();
        /**
         * Routes an {@link InventoryClickEvent} for the backing inventory.
         */
        void handleClick(InventoryClickEvent event);
    }
}
