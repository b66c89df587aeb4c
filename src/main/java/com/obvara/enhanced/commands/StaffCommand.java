package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /staff — enters staff mode, or opens the staff menu for a player already in it. Leaving staff
 * mode goes through the menu's exit button. Access comes from the player's rank.
 */
public final class StaffCommand implements CommandExecutor {
    private final EventsEnhanced plugin;

    public StaffCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!plugin.getRankManager().hasStaffAccess(player)) { Msg.send(player, plugin.prefix() + "&cNo permission."); return true; }
        plugin.getStaffModeManager().toggleStaffMode(player);
        return true;
    }
}
