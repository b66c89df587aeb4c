/*
 * Handles the home commands for players, with the label picking the action: teleport to a home,
 * set a home, delete a home, or list homes. The home manager stores homes and enforces limits; it
 * returns an error message, or null on success, and that message is sent to the player with the
 * prefix. Home names are lowercased before they are stored or looked up. Tab completion suggests
 * the player's existing home names.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /home, /sethome, /delhome, /homes
 */
public class HomeCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public HomeCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Homes belong to a player, so console senders are turned away before any label is
        // checked.
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!player.hasPermission("ee.home.use")) {
            Msg.send(player, plugin.prefix() + "&cYou don't have permission."); return true;
        }

        switch (label.toLowerCase()) {
            case "home" -> {
                // Players in combat are blocked unless they have the bypass permission; the
                // message comes from config, with a built-in fallback.
                if (!player.hasPermission("ee.home.bypass.combat") && plugin.getCombatManager().isTagged(player)) {
                    Msg.send(player, plugin.prefix() + plugin.getConfig().getString("combat.messages.blocked-command", "&cYou cannot use that command while in combat!"));
                    return true;
                }
                if (args.length == 0) {
                    Map<String, Location> homes = plugin.getHomeManager().getHomes(player);
                    if (homes.isEmpty()) { Msg.send(player, plugin.prefix() + "&7No homes set. Use &e/sethome&7."); return true; }
                    // With exactly one home there is nothing to choose, so the player goes
                    // straight there; with two or more, the GUI opens so the player can pick one.
                    if (homes.size() == 1) {
                        String err = plugin.getHomeManager().teleportHome(player, homes.keySet().iterator().next());
                        if (err != null) Msg.send(player, plugin.prefix() + err);
                    } else {
                        plugin.getGuiManager().openHomeGui(player);
                    }
                } else {
                    String err = plugin.getHomeManager().teleportHome(player, args[0].toLowerCase());
                    if (err != null) Msg.send(player, plugin.prefix() + err);
                }
            }
            case "sethome" -> {
                // With no argument, the home is saved under the name "home"; a name like "Base" is
                // stored as "base".
                String name = args.length > 0 ? args[0].toLowerCase() : "home";
                String err = plugin.getHomeManager().setHome(player, name);
                if (err != null) { Msg.send(player, plugin.prefix() + err); return true; }
                Msg.send(player, plugin.prefix() + "&aHome &e" + name + " &aset.");
            }
            case "delhome", "removehome", "deletehome" -> {
                if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /delhome <name>"); return true; }
                String err = plugin.getHomeManager().deleteHome(player, args[0].toLowerCase());
                if (err != null) { Msg.send(player, plugin.prefix() + err); return true; }
                // The confirmation shows the name as typed, while the deletion used the lowercased
                // name.
                Msg.send(player, plugin.prefix() + "&aHome &e" + args[0] + " &adeleted.");
            }
            case "homes" -> {
                Map<String, Location> homes = plugin.getHomeManager().getHomes(player);
                // The maximum is shown only in the message for a player with no homes.
                int max = plugin.getHomeManager().getMaxHomes();
                if (homes.isEmpty()) {
                    Msg.send(player, plugin.prefix() + "&7No homes set. Use &e/sethome&7. (&e0/" + max + "&7 used)");
                } else {
                    plugin.getGuiManager().openHomeGui(player);
                }
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) return List.of();
        ArrayList<String> completions = new ArrayList<>();
        // Home names are suggested only for the first argument of these labels, then sorted
        // alphabetically.
        if (args.length == 1 && (label.equalsIgnoreCase("home") || label.equalsIgnoreCase("delhome") || label.equalsIgnoreCase("removehome")
                || label.equalsIgnoreCase("deletehome"))) {
            StringUtil.copyPartialMatches(args[0], plugin.getHomeManager().getHomes(player).keySet(), completions);
            Collections.sort(completions);
        }
        return completions;
    }
}
