/*
 * Handles /kit for players. With no argument it opens the kit selection menu, which does its own
 * kits.enabled check. With a name it claims that kit through KitManager and turns the ClaimResult
 * status into a chat message. Staff-only kits are treated as unknown for players who fail isStaff,
 * both when claiming and in tab completion.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /kit opens the kit menu; /kit <name> claims a kit directly. KitManager.claimKit fires
 * KitGivenEvent itself.
 */
public class KitCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public KitCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    /** Same rule as KitSelectionMenu: staff kits are only for ee.kit.admin or ops. */
    private boolean isStaff(Player player) { return player.hasPermission("ee.kit.admin") || player.isOp(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // The menu checks kits.enabled itself.
        if (args.length == 0) { plugin.getKitSelectionMenu().open(player); return true; }
        // The kits.enabled check only guards claiming by name, and a missing key means enabled.
        if (!plugin.getConfig().getBoolean("kits.enabled", true)) {
            Msg.send(player, plugin.prefix() + "&cKits are currently disabled.");
            return true;
        }
        KitManager.Kit kit = plugin.getKitManager().getKit(args[0]);
        // A staff kit asked for by a non-staff player gets the same "Unknown kit" reply as a name
        // that does not exist.
        if (kit == null || (kit.opKit() && !isStaff(player))) { Msg.send(player, plugin.prefix() + "&cUnknown kit: &e" + args[0]); return true; }
        // The claim uses the name stored on the Kit, not the typed argument, so the lookup in
        // getKit decides which kit is meant.
        KitManager.ClaimResult result = plugin.getKitManager().claimKit(player, kit.name());
        // The switch has one reply for each status; a status without a case would print nothing.
        switch (result.status()) {
            case SUCCESS -> Msg.send(player, plugin.prefix() + "&aYou received the &e" + kit.name() + " &akit.");
            case ON_COOLDOWN -> Msg.send(player, plugin.prefix() + "&cStill on cooldown: &e" + Msg.formatTimeHuman(result.cooldownSecondsRemaining()));
            case NOT_FOUND -> Msg.send(player, plugin.prefix() + "&cUnknown kit: &e" + args[0]);
            case FAILED -> Msg.send(player, plugin.prefix() + "&cThat kit could not be given.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        // Only players get suggestions, filtered by the same staff rule as claiming and then
        // sorted.
        if (args.length == 1 && sender instanceof Player player) {
            ArrayList<String> names = new ArrayList<>();
            for (KitManager.Kit kit : plugin.getKitManager().getKits()) {
                if (!kit.opKit() || isStaff(player)) names.add(kit.name());
            }
            StringUtil.copyPartialMatches(args[0], names, completions);
            Collections.sort(completions);
        }
        return completions;
    }
}
