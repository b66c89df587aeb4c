/*
 * /link — asks the accounts back-end for a code that ties this player on this server to a website
 * account; the code and the website link are shown in chat by the accounts client.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LinkCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public LinkCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // sendLinkCodeToPlayer also tells the player when linking is disabled.
        plugin.getAccountsApiClient().sendLinkCodeToPlayer(player);
        return true;
    }
}
