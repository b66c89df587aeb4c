/*
 * With no arguments it opens the team GUI through GuiManager. Otherwise it dispatches the first
 * argument to TeamManager calls, most of which return an error string or null, and prints any
 * error once at the end. Success lines are printed inside the cases, and only when the manager
 * result is null. The call-to-arms and warp-deny forms print the manager's returned string
 * directly, while list and info read teams themselves. Tab completion builds candidates from SUBS,
 * online player names or team names by position, then sorts the matches.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.TeamManager;
import com.obvara.enhanced.models.Team;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /team — opens the team GUI, or runs a sub-command. The invite and call-to-arms prompts that
 * TeamManager sends click /team invite accept|deny and /team warp accept|deny.
 */
public class TeamCommand implements CommandExecutor, TabCompleter {

    /**
     * First-argument words for tab completion and the default usage line. accept and deny are not
     * here because they only appear as second arguments.
     */
    private static final List<String> SUBS = List.of("create", "invite", "leave", "kick", "disband", "chat", "info", "list", "warp");
    private final EventsEnhanced plugin;

    public TeamCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    private TeamManager teams() { return plugin.getTeamManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (args.length == 0) { plugin.getGuiManager().openTeamGui(player); return true; }

        // Most subs use only args[1], and extra words are ignored except by chat, so /team create
        // Red Blue creates "Red".
        String arg = args.length > 1 ? args[1] : null;
        // Each manager call returns an error message, or null on success.
        String err = null;
        switch (args[0].toLowerCase()) {
            case "create" -> {
                if (arg == null) { usage(player, "/team create <name>"); return true; }
                err = teams().create(player, arg);
                if (err == null) Msg.send(player, plugin.prefix() + "&aTeam &e" + arg + " &acreated.");
            }
            case "invite" -> {
                if (arg == null) { usage(player, "/team invite <player|accept|deny>"); return true; }
                if (arg.equalsIgnoreCase("accept")) err = teams().acceptInvite(player);
                else if (arg.equalsIgnoreCase("deny")) {
                    err = teams().denyInvite(player);
                    if (err == null) Msg.send(player, plugin.prefix() + "&7Team invite declined.");
                } else {
                    // Any word other than accept or deny is taken as the name of an online player
                    // to invite.
                    Player target = Bukkit.getPlayer(arg);
                    err = target == null ? "&cThat player is not online." : teams().invite(player, target);
                }
            }
            case "leave" -> {
                err = teams().leave(player);
                if (err == null) Msg.send(player, plugin.prefix() + "&aYou left the team.");
            }
            case "kick" -> {
                if (arg == null) { usage(player, "/team kick <player>"); return true; }
                Player target = Bukkit.getPlayer(arg);
                err = target == null ? "&cThat player is not online." : teams().kick(player, target);
            }
            case "disband" -> err = teams().disband(player);
            case "chat" -> {
                // With a message it sends that one line to the team; without, it toggles the mode.
                if (arg == null) teams().toggleTeamChat(player);
                else teams().sendTeamMessage(player, Component.text(String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
            }
            case "info" -> {
                // With a name it looks the team up by name; without one it uses the player's own
                // team. The error text names whichever lookup failed.
                Team team = arg != null ? teams().getTeam(arg) : teams().getTeamOf(player);
                if (team == null) err = arg != null ? "&cNo team named &e" + arg + "&c." : "&cYou are not in a team.";
                else sendInfo(player, team);
            }
            case "list" -> {
                Msg.send(player, plugin.prefix() + "&6Teams (&e" + teams().getAllTeams().size() + "&6):");
                for (Team team : teams().getAllTeams()) Msg.send(player, "&8- " + team.getColoredName() + " &7(" + team.size() + " members)");
            }
            case "warp" -> {
                // A bare /team warp is the call to arms; its result is a message either way.
                if (arg == null) Msg.send(player, plugin.prefix() + teams().callToArms(player));
                else if (arg.equalsIgnoreCase("accept")) err = teams().acceptCallToArms(player);
                else if (arg.equalsIgnoreCase("deny")) Msg.send(player, plugin.prefix() + teams().denyCallToArms(player));
                else usage(player, "/team warp [accept|deny]");
            }
            // Unknown sub-commands print a usage line listing every SUBS word.
            default -> usage(player, "/team [" + String.join("|", SUBS) + "]");
        }
        // One shared error path adds the prefix, so manager errors are returned without it and
        // printed here.
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }

    private void usage(Player player, String text) { Msg.send(player, plugin.prefix() + "&7Usage: " + text); }

    private void sendInfo(Player player, Team team) {
        ArrayList<String> names = new ArrayList<>();
        for (UUID u : team.getMembers()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(u);
            // Online members are coloured &a and offline ones &7. OfflinePlayer.getName can be
            // null for a player the server has never seen, and the name then prints as "null".
            names.add((op.isOnline() ? "&a" : "&7") + op.getName());
        }
        Msg.send(player, "&8" + Msg.repeat('─', 40));
        Msg.send(player, "&6Team: " + team.getColoredName());
        Msg.send(player, "&7Owner: &e" + Bukkit.getOfflinePlayer(team.getOwner()).getName());
        // Names are joined with a &8 comma. Each name carries its own colour code, so every name
        // sets its own colour after the separator.
        Msg.send(player, "&7Members (&e" + team.size() + "&7): " + String.join("&8, ", names));
        // Team Combat shows the team's friendly-fire flag.
        Msg.send(player, "&7Team Combat: " + (team.isFriendlyFireEnabled() ? "&aON" : "&cOFF"));
        Msg.send(player, "&8" + Msg.repeat('─', 40));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        ArrayList<String> candidates = new ArrayList<>();
        // Positions after the second get no candidates, so the result is an empty list.
        if (args.length == 1) candidates.addAll(SUBS);
        else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "invite" -> {
                    candidates.addAll(List.of("accept", "deny"));
                    // invite offers accept and deny alongside every online player's name.
                    for (Player p : Bukkit.getOnlinePlayers()) candidates.add(p.getName());
                }
                case "kick" -> { for (Player p : Bukkit.getOnlinePlayers()) candidates.add(p.getName()); }
                case "warp" -> candidates.addAll(List.of("accept", "deny"));
                case "info" -> { for (Team t : teams().getAllTeams()) candidates.add(t.getName()); }
                default -> {}
            }
        }
        // Matches the last typed argument against the candidates. When only one argument is typed,
        // that argument is the sub-command word itself.
        StringUtil.copyPartialMatches(args[args.length - 1], candidates, completions);
        // Sorting puts the matches in alphabetical order, since copyPartialMatches keeps them in
        // candidate order.
        Collections.sort(completions);
        return completions;
    }
}
