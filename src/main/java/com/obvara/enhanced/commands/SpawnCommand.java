/*
 * Routes by cmd.getName(). setspawn checks ee.admin and asks SpawnManager to store the player's
 * spot; any other name teleports the player to spawn. Both manager calls return null on success or
 * an error string, which the shared tail sends.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /spawn and /setspawn (ee.admin), told apart by the command name. */
public class SpawnCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public SpawnCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        String err;
        if (cmd.getName().equalsIgnoreCase("setspawn")) {
            if (!player.hasPermission("ee.admin")) { Msg.send(player, plugin.prefix() + "&cYou don't have permission."); return true; }
            err = plugin.getSpawnManager().setSpawn(player);
            // Only setspawn prints a success line here. A successful teleport prints nothing from
            // this class.
            if (err == null) Msg.send(player, plugin.prefix() + "&aSpawn set to your current location!");
        } else {
            err = plugin.getSpawnManager().teleportToSpawn(player);
        }
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }
}
