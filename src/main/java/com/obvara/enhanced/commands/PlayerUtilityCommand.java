/*
 * Runs small self-service player commands, choosing the action from the label the player typed.
 * Each call needs a player sender, a permission built from that label and an enabled utility
 * module, checked in that order. Stateful toggles and item actions go through
 * PlayerUtilityManager, while suicide and the workbench and ender chest views call Bukkit
 * directly.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PlayerUtilityManager;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles small personal quality-of-life commands, dispatched by the used label.
 */
public class PlayerUtilityCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public PlayerUtilityCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    /**
     * Fetched from the plugin on every call rather than kept in a field.
     */
    private PlayerUtilityManager util() { return plugin.getPlayerUtilityManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }

        // The node follows the typed label, so /fly needs ee.utility.fly.
        String requiredPermission = "ee.utility." + label.toLowerCase();
        if (!player.hasPermission(requiredPermission)) {
            Msg.send(player, plugin.prefix() + "&cYou don't have permission.");
            return true;
        }
        if (!util().isModuleEnabled()) {
            Msg.send(player, plugin.prefix() + "&cThat's disabled.");
            return true;
        }

        // A label matching no case below does nothing and still returns true.
        switch (label.toLowerCase()) {
            case "god" -> {
                boolean now = util().toggleGod(player);
                Msg.send(player, plugin.prefix() + (now ? "&aGod mode enabled." : "&aGod mode disabled."));
            }
            case "fly" -> {
                boolean now = util().toggleFly(player);
                Msg.send(player, plugin.prefix() + (now ? "&aFlight enabled." : "&aFlight disabled."));
            }
            case "heal" -> { util().heal(player); Msg.send(player, plugin.prefix() + "&aHealed."); }
            case "feed" -> { util().feed(player); Msg.send(player, plugin.prefix() + "&aFed."); }
            case "repair" -> { if (util().repair(player)) Msg.send(player, plugin.prefix() + "&aRepaired."); else Msg.send(player, plugin.prefix() + "&cNothing to repair in your hand."); }
            case "hat" -> { if (util().wearAsHat(player)) Msg.send(player, plugin.prefix() + "&aEnjoy your new hat!"); else Msg.send(player, plugin.prefix() + "&cCan't wear that (empty hand, or a helmet's already equipped)."); }
            // Health 0 kills the player outright.
            case "suicide" -> player.setHealth(0);
            // A null location with force=true opens a crafting view without a real crafting table
            // block.
            case "workbench" -> player.openWorkbench(null, true);
            case "enderchest" -> player.openInventory(player.getEnderChest());
        }
        return true;
    }
}
