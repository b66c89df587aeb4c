/*
 * Serves /lobby and /setlobby for players, told apart by the registered command name. Both go
 * through SpawnManager, which returns null on success or an error text, and one shared line at the
 * end prints any error.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /lobby and /setlobby (ee.admin), told apart by the command name. */
public class LobbyCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public LobbyCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        String err;
        if (cmd.getName().equalsIgnoreCase("setlobby")) {
            // Only /setlobby is gated by ee.admin; /lobby needs no permission here.
            if (!player.hasPermission("ee.admin")) { Msg.send(player, plugin.prefix() + "&cYou don't have permission."); return true; }
            err = plugin.getSpawnManager().setLobby(player);
            // The success text is sent only when setLobby returned no error.
            if (err == null) Msg.send(player, plugin.prefix() + "&aLobby set to your current location!");
        } else {
            err = plugin.getSpawnManager().teleportToLobby(player);
        }
        // Reached by both branches, so each error from SpawnManager is reported the same way.
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }
}
