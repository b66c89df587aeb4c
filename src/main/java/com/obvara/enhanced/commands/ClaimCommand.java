/*
 * Handles /claim for players by handing the pending Crown Event prize to the crown manager.
 * Whatever text the manager returns is sent back to the player.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /claim — collects a pending Crown Event prize.
 */
public class ClaimCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public ClaimCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // claimPrize answers with the "no pending prize" text itself.
        Msg.send(player, plugin.prefix() + plugin.getCrownManager().claimPrize(player));
        // The result is sent without checking it, so success and "nothing to claim" use the same
        // path.
        return true;
    }
}
