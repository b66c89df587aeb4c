/*
 * Runs the admin /ee command (reload or status) and the /status shortcut, both gated by ee.admin.
 * Reload calls the plugin's reloadAll. Status gathers one snapshot from the hunt, crown, combat,
 * portal, item and potion managers plus config, and prints it as a framed block. Tab completion
 * offers the two subcommands only for /ee.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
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
 * /ee reload|status and /status — admin reload and plugin status overview.
 */
public class MainCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public MainCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check runs before the subcommand is chosen, so it covers /status as well.
        if (!sender.hasPermission("ee.admin")) {
            Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this."); return true;
        }
        // /status always means status and ignores its arguments. /ee with no arguments maps to an
        // empty string and falls to the usage line.
        String sub = cmd.getName().equalsIgnoreCase("status") ? "status"
                : args.length > 0 ? args[0].toLowerCase() : "";
        switch (sub) {
            case "reload" -> {
                plugin.reloadAll();
                Msg.send(sender, plugin.prefix() + "&aConfiguration reloaded.");
            }
            case "status" -> showStatus(sender);
            default -> Msg.send(sender, plugin.prefix() + "&7Usage: /ee <reload|status>");
        }
        return true;
    }

    private void showStatus(CommandSender sender) {
        var hunt = plugin.getHuntManager();
        var crown = plugin.getCrownManager();
        int tagged = 0;
        // Counts online players the combat manager reports as tagged. The count covers only online
        // players and is taken once per status call.
        for (Player p : Bukkit.getOnlinePlayers()) if (plugin.getCombatManager().isTagged(p)) tagged++;
        // The holder is only looked up while the crown event is active, and an offline holder is
        // shown as "Unknown".
        UUID holder = crown.isActive() ? crown.getCrownHolder() : null;
        Player holderPlayer = holder != null ? Bukkit.getPlayer(holder) : null;

        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l SMP Essentials CORE &7v" + plugin.getDescription().getVersion());
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&7Players:       &e" + Bukkit.getOnlinePlayers().size() + "&7/&e" + Bukkit.getMaxPlayers());
        Msg.send(sender, "&7Hunt Event:    " + (hunt.isActive()
                ? "&a&lACTIVE &7(" + Msg.formatTime(hunt.getRemainingSeconds()) + " left)"
                : "&7Inactive &8| &7next: &e" + hunt.getNextEventInfo()));
        Msg.send(sender, "&7Crown Event:   " + (crown.isActive()
                ? "&a&lACTIVE &7(" + Msg.formatTime(crown.getRemainingSeconds()) + " left, holder &e"
                    + (holderPlayer != null ? holderPlayer.getName() : "Unknown") + "&7)"
                : "&7Inactive &8| &7next: &e" + crown.getNextEventInfo()));
        Msg.send(sender, "&7End Portal:    " + (plugin.getPortalManager().isPortalEnabled() ? "&aOpen" : "&cClosed"));
        Msg.send(sender, "&7Item limiter:  " + onOff(plugin.getItemManager().isEnabled()));
        Msg.send(sender, "&7Potion limiter: " + onOff(plugin.getPotionManager().isEnabled()));
        // combat.enabled is read from config with true as the default, while the tagged count
        // comes from the combat manager.
        Msg.send(sender, "&7Combat tag:    " + onOff(plugin.getConfig().getBoolean("combat.enabled", true))
                + " &8| &7tagged now: &e" + tagged);
        Msg.send(sender, "&7Debug:         " + onOff(plugin.isDebug()));
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    private String onOff(boolean on) { return on ? "&aON" : "&cOFF"; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        // Suggestions are given only for /ee and only to ee.admin holders; /status gets none.
        if (args.length == 1 && cmd.getName().equalsIgnoreCase("ee") && sender.hasPermission("ee.admin")) {
            StringUtil.copyPartialMatches(args[0], List.of("reload", "status"), completions);
        }
        return completions;
    }
}
