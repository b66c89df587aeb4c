/*
 * Lets a player set their own portal counter on or off, or flip it, by passing the first argument
 * to PortalManager. It then reports the resulting state. Tab completion offers the three
 * sub-command words for the first argument only.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PortalManager;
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
 * /portalcounter [on|off|toggle] — the player's own End Portal action-bar counter.
 */
public class PortalCounterCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public PortalCounterCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        PortalManager pm = plugin.getPortalManager();
        // With no argument the command toggles. Lowercasing lets "ON" or "Off" match the cases, so
        // /portalcounter Off disables the counter.
        String sub = args.length > 0 ? args[0].toLowerCase() : "toggle";
        // Holds the state to report. The toggle case takes it from toggleCounter's return value,
        // and the explicit cases set it directly.
        boolean on;
        switch (sub) {
            case "on" -> { pm.setCounterEnabled(player, true); on = true; }
            case "off" -> { pm.setCounterEnabled(player, false); on = false; }
            case "toggle" -> on = pm.toggleCounter(player);
            // Any other word prints usage and returns before the status line, leaving the counter
            // unchanged.
            default -> { Msg.send(player, plugin.prefix() + "&7Usage: /portalcounter [on|off|toggle]"); return true; }
        }
        Msg.send(player, plugin.prefix() + (on ? "&aPortal counter enabled." : "&cPortal counter disabled."));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        // copyPartialMatches adds the candidates that start with the typed text, ignoring case, so
        // "t" yields toggle and an empty argument yields all three.
        if (args.length == 1) StringUtil.copyPartialMatches(args[0], List.of("on", "off", "toggle"), completions);
        return completions;
    }
}
