/*
 * Sends non-player senders an error and hands players to the GUI manager's main menu. Every path
 * returns true, so Bukkit never prints the command's usage text.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /menu — opens the main GUI hub.
 */
public class MenuCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public MenuCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The pattern variable binds the cast Player only when the check passes, so the menu call
        // below needs no cast.
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        plugin.getGuiManager().openMainMenu(player);
        return true;
    }
}
