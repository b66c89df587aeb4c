/*
 * Handles the warp commands, telling them apart by the lowercased registered command name rather
 * than the typed label, so an alias acts as its command. Every path needs a player sender and
 * warps enabled in WarpManager. setwarp and delwarp also need ee.admin and a name, and these are
 * checked before the switch so those branches can safely read args[0]. WarpManager calls return
 * null on success or an error message, which is printed once after the switch. Names are
 * lowercased before every call, so /warp Spawn and /warp spawn reach the same warp.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.WarpManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /warp, /setwarp, /delwarp, /warps — told apart by the command name. Warp names are lowercased.
 * Setting and deleting warps needs ee.admin.
 */
public class WarpCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public WarpCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    private WarpManager warps() { return plugin.getWarpManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!warps().isEnabled()) { Msg.send(player, plugin.prefix() + "&cWarps are disabled."); return true; }
        String name = cmd.getName().toLowerCase();
        if (name.equals("setwarp") || name.equals("delwarp")) {
            if (!player.hasPermission("ee.admin")) { Msg.send(player, plugin.prefix() + "&cYou don't have permission."); return true; }
            // With no name the method returns here, so the setwarp and delwarp cases below always
            // have an args[0].
            if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /" + name + " <name>"); return true; }
        }
        String err = null;
        switch (name) {
            case "warp" -> {
                // With no name, /warp lists the warps like /warps.
                if (args.length == 0) listWarps(player);
                else err = warps().teleportWarp(player, args[0].toLowerCase());
            }
            case "setwarp" -> {
                err = warps().setWarp(player, args[0].toLowerCase());
                if (err == null) Msg.send(player, plugin.prefix() + "&aWarp &e" + args[0].toLowerCase() + " &aset.");
            }
            case "delwarp" -> {
                err = warps().deleteWarp(args[0].toLowerCase());
                if (err == null) Msg.send(player, plugin.prefix() + "&aWarp &e" + args[0].toLowerCase() + " &adeleted.");
            }
            // Reached by /warps and by any other command name bound to this executor.
            default -> listWarps(player);
        }
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }

    private void listWarps(Player player) {
        // An empty map gives a short notice instead of an empty "Warps:" line.
        if (warps().getWarps().isEmpty()) { Msg.send(player, plugin.prefix() + "&7No warps set."); return; }
        // Names are joined in the map's key order, in yellow with grey commas, for example "spawn,
        // arena".
        Msg.send(player, plugin.prefix() + "&7Warps: &e" + String.join("&7, &e", warps().getWarps().keySet()));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        String name = cmd.getName().toLowerCase();
        // setwarp gets no suggestions because it takes a new name, and /warps takes no argument.
        if (args.length == 1 && (name.equals("warp") || name.equals("delwarp")))
            StringUtil.copyPartialMatches(args[0], warps().getWarps().keySet(), completions);
        return completions;
    }
}
