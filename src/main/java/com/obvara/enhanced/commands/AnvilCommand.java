/*
 * Handles /anvil for players by opening an anvil view with no anvil block behind it, but only
 * while the anvil.enabled config switch is on. Console senders get a refusal instead.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /anvil — opens an anvil view without a real anvil block, while anvil.enabled is on.
 */
public class AnvilCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public AnvilCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // A missing anvil.enabled key counts as on, because the lookup defaults to true.
        if (!plugin.getConfig().getBoolean("anvil.enabled", true)) { Msg.send(player, plugin.prefix() + "&cThat's disabled."); return true; }
        // Passing a null location with force set to true opens the view without looking for an
        // anvil block.
        player.openAnvil(null, true);
        return true;
    }
}
