package com.obvara.enhanced.listeners;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

/**
 * Paper-only: catches every way armour gets equipped (shift-click, hotbar swap, right-click) that
 * the inventory-click checks miss, and undoes what the current rules forbid: combat-disabled armour
 * while tagged, headgear on the crown holder, and heads during a Hunt Event.
 */
public class PaperArmorChangeListener implements Listener {

    private final EventsEnhanced plugin;

    public PaperArmorChangeListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onArmorChange(PlayerArmorChangeEvent event) {
        ItemStack item = event.getNewItem();
        if (item == null || item.getType().isAir()) return;
        Player player = event.getPlayer();
        // The change is undone on the player's next tick, outside the equipment update.
        SchedulerBridge.runAtEntity(plugin, player, () -> {
            if (!player.isOnline()) return;
            if (!player.hasPermission("ee.item.bypass") && plugin.getCombatManager().isTagged(player)) {
                plugin.getCombatManager().enforceCombatDisabledArmor(player);
            }
            if (plugin.getCrownManager().isCrownHolder(player)) plugin.getCrownManager().stripRestrictedItems(player);
            plugin.getHuntManager().stripHeadgear(player);
        });
    }
}
