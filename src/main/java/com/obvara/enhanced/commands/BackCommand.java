/*
 * Handles /back for players by asking the back manager to teleport them. This class sends no
 * success message of its own.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** /back — returns to the location stored by the back manager. */
public class BackCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public BackCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // teleportBack returns null when it succeeds, or an error text that is shown after the
        // plugin prefix.
        String err = plugin.getBackManager().teleportBack(player);
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }
}
