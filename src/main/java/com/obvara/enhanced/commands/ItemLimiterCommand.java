/*
 * Handles /itemlimiter for holders of ee.item.admin. With no arguments it opens the item limiter
 * GUI for a player. With a netheritearmor or netheritetools key and on/off, it writes the matching
 * crafting flag to config.yml, saves it, and reports the state ItemManager now gives.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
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
 * /itemlimiter — opens the item limiter GUI; netheritearmor|netheritetools <on|off> toggle
 * netherite crafting.
 */
public class ItemLimiterCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public ItemLimiterCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check comes first, so it also guards opening the GUI.
        if (!sender.hasPermission("ee.item.admin")) {
            Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this."); return true;
        }
        if (args.length == 0) {
            if (!(sender instanceof Player player)) { Msg.send(sender, "&cPlayer only."); return true; }
            plugin.getGuiManager().openItemLimiterGui(player);
            return true;
        }
        String sub = args[0].toLowerCase();
        String path = switch (sub) {
            case "netheritearmor" -> "items.crafting.netherite-armor-enabled";
            case "netheritetools" -> "items.crafting.netherite-tools-enabled";
            default -> null;
        };
        // A single usage message covers an unknown key, a missing on/off and any other word in its
        // place.
        if (path == null || args.length < 2
                || !(args[1].equalsIgnoreCase("on") || args[1].equalsIgnoreCase("off"))) {
            Msg.send(sender, plugin.prefix() + "&7Usage: /itemlimiter [netheritearmor|netheritetools <on|off>]");
            return true;
        }
        boolean on = args[1].equalsIgnoreCase("on");
        plugin.getConfig().set(path, on);
        plugin.saveConfig();
        // The reply reads the flag back through ItemManager instead of echoing the requested
        // value, so it shows what the manager reports after the save.
        boolean now = sub.equals("netheritearmor")
                ? plugin.getItemManager().isNetheriteArmorEnabled()
                : plugin.getItemManager().isNetheriteToolsEnabled();
        Msg.send(sender, plugin.prefix() + "&7Netherite " + (sub.equals("netheritearmor") ? "armor" : "tools")
                + " crafting: " + (now ? "&aenabled" : "&cdisabled") + "&7.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        // Players without the admin node get no suggestions at all.
        if (!sender.hasPermission("ee.item.admin")) return completions;
        if (args.length == 1) StringUtil.copyPartialMatches(args[0], List.of("netheritearmor", "netheritetools"), completions);
        else if (args.length == 2) StringUtil.copyPartialMatches(args[1], List.of("on", "off"), completions);
        return completions;
    }
}
