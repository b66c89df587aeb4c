/*
 * /discordlink <code> — redeems a code that the Discord /link slash command issued, linking the
 * Discord user to this player. The Discord manager may be absent (null) or offline.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.discord.DiscordManager;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DiscordLinkCommand implements CommandExecutor {

    private final EventsEnhanced plugin;

    public DiscordLinkCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        DiscordManager discord = plugin.getDiscordManager();
        if (discord == null || !discord.isRunning()) {
            Msg.send(player, plugin.prefix() + "&cThe Discord bot is currently offline."); return true;
        }
        if (!discord.getConfig().isLinkingEnabled()) {
            Msg.send(player, plugin.prefix() + "&cAccount linking is disabled on this server."); return true;
        }
        if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /discordlink <code> &8(run /link in Discord first)"); return true; }
        // verifyAndLink returns null for a code that is unknown, used or expired.
        String discordId = discord.getAccountLink().verifyAndLink(args[0], player.getUniqueId());
        Msg.send(player, plugin.prefix() + (discordId == null
                ? "&cInvalid or expired code. Run /link in Discord first, then try again."
                : "&aDiscord account linked!"));
        return true;
    }
}
