/*
 * Dispatches several social commands by cmd.getName() to SocialManager, which holds the messaging,
 * AFK, nickname, ignore and mail state, while this class parses arguments and prints results.
 * Every path first requires social.enabled, which defaults to off. After that, mail send is let
 * through for any sender, and everything else needs a player. Manager calls that return a String
 * use null for success and otherwise return an error text to show. Tab completion returns null
 * where Bukkit should complete online player names.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.SocialManager;
import com.obvara.enhanced.util.Msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /msg, /tell, /w, /r, /reply, /afk, /nick, /ignore and /mail, told apart by the command name.
 */
public class SocialCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public SocialCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    private SocialManager social() { return plugin.getSocialManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The whole social module is switched by social.enabled, as the staff Commands menu shows.
        if (!plugin.getConfig().getBoolean("social.enabled", false)) { Msg.send(sender, plugin.prefix() + "&cThat's disabled."); return true; }
        String name = cmd.getName().toLowerCase();
        // Mail is the only one the console can send.
        if (name.equals("mail") && args.length >= 3 && args[0].equalsIgnoreCase("send")) {
            // /mail send Steve see you later sends "see you later". The recipient name is passed
            // to sendMail as typed, and the confirmation echoes it.
            String err = social().sendMail(sender, args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
            Msg.send(sender, plugin.prefix() + (err != null ? err : "&aMail sent to &e" + args[1] + "&a."));
            return true;
        }
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }

        switch (name) {
            case "msg", "tell", "w" -> {
                if (args.length < 2) { Msg.send(player, plugin.prefix() + "&7Usage: /" + label + " <player> <message>"); return true; }
                // Bukkit.getPlayer(String) looks only at online players and accepts a partial
                // name, unlike getPlayerExact.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) { Msg.send(player, plugin.prefix() + "&cThat player is not online."); return true; }
                message(player, target, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            }
            case "r", "reply" -> {
                if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /" + label + " <message>"); return true; }
                // The reply target comes from SocialManager's last-messaged record. It is looked
                // up again because that player may have logged off since.
                UUID last = social().getLastMessaged(player);
                if (last == null) { Msg.send(player, plugin.prefix() + "&cYou have nobody to reply to."); return true; }
                Player target = Bukkit.getPlayer(last);
                if (target == null) { Msg.send(player, plugin.prefix() + "&cThat player is no longer online."); return true; }
                // Every argument is part of the message, since a reply takes no name argument.
                message(player, target, String.join(" ", args));
            }
            case "afk" -> {
                // now is the AFK state after the toggle, and it picks the wording of the
                // server-wide broadcast.
                boolean now = social().toggleAfk(player);
                Msg.broadcastPlayers(plugin.prefix() + "&e" + social().displayName(player) + (now ? " &7is now AFK." : " &7is no longer AFK."));
            }
            case "nick" -> {
                if (args.length == 0) {
                    String nick = social().getNickname(player);
                    Msg.send(player, plugin.prefix() + (nick == null ? "&7You have no nickname. Usage: /nick <name|off>" : "&7Your nickname: &f" + nick + " &8(/nick off to reset)"));
                    return true;
                }
                // Both off and reset clear the nickname by passing null.
                if (args[0].equalsIgnoreCase("off") || args[0].equalsIgnoreCase("reset")) {
                    social().setNickname(player, null);
                    Msg.send(player, plugin.prefix() + "&aNickname removed.");
                    return true;
                }
                // The length is checked on the raw argument, counting any & codes in it. With the
                // default of 16, a 17-character name is refused.
                int max = plugin.getConfig().getInt("social.nick-max-length", 16);
                if (args[0].length() > max) { Msg.send(player, plugin.prefix() + "&cNickname too long (max " + max + " characters)."); return true; }
                social().setNickname(player, args[0]);
                Msg.send(player, plugin.prefix() + "&aNickname set to &f" + args[0] + "&a.");
            }
            case "ignore" -> {
                if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /ignore <player>"); return true; }
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) { Msg.send(player, plugin.prefix() + "&cThat player is not online."); return true; }
                boolean now = social().toggleIgnore(player, target);
                Msg.send(player, plugin.prefix() + (now ? "&aYou are now ignoring &e" : "&aYou are no longer ignoring &e") + target.getName() + "&a.");
            }
            case "mail" -> {
                // With no argument the command reads the mail.
                String sub = args.length > 0 ? args[0].toLowerCase() : "read";
                if (sub.equals("read")) {
                    List<SocialManager.MailEntry> mail = social().readMail(player);
                    if (mail.isEmpty()) { Msg.send(player, plugin.prefix() + "&7You have no mail."); return true; }
                    // Timestamps are formatted in the JVM's default time zone, with a new
                    // formatter for each read.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Msg.send(player, plugin.prefix() + "&6Mail &7(" + mail.size() + ") &8— &7/mail clear to delete");
                    for (SocialManager.MailEntry m : mail) {
                        Msg.send(player, "&8[" + fmt.format(new Date(m.sentAtMillis())) + "] &e" + m.fromName() + "&7: &f" + m.message());
                    }
                } else if (sub.equals("clear")) {
                    social().clearMail(player);
                    Msg.send(player, plugin.prefix() + "&aMail cleared.");
                } else {
                    Msg.send(player, plugin.prefix() + "&7Usage: /mail <read|clear|send <player> <message>>");
                }
            }
            // Command names not listed above do nothing, but still return true.
            default -> {}
        }
        return true;
    }

    /**
     * Sends the message through SocialManager and shows the sender any error. Only after a
     * successful send is the sender told that the recipient is AFK.
     */
    private void message(Player from, Player to, String text) {
        String err = social().sendPrivateMessage(from, to, text);
        if (err != null) Msg.send(from, plugin.prefix() + err);
        else if (social().isAfk(to)) Msg.send(from, plugin.prefix() + "&e" + social().displayName(to) + " &7is AFK.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        String name = cmd.getName().toLowerCase();
        if (name.equals("mail")) {
            if (args.length == 1) return StringUtil.copyPartialMatches(args[0], List.of("read", "clear", "send"), new ArrayList<>());
            // For /mail send, the second argument gets null, which brings in player-name
            // completion. Other positions get no suggestions.
            return args.length == 2 && args[0].equalsIgnoreCase("send") ? null : List.of();
        }
        // A null result falls back to Bukkit's online-player name completion.
        return args.length == 1 && List.of("msg", "tell", "w", "ignore").contains(name) ? null : List.of();
    }
}
