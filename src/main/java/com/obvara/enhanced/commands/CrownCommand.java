/*
 * Runs the /crown command family for the Crown Event. The first argument picks a subcommand, and
 * an empty argument list shows the status screen. Admin subcommands are checked against
 * ee.crown.admin before any work is done. The rest either read state from the CrownManager (active
 * flag, holder, remaining time, next event) or pass the request to it. The set subcommand writes
 * the cycle, duration or warning values straight into config.yml and saves them. Tab completion
 * offers subcommands, set keys and online player names for start.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.CrownManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * /crown — Crown Event player and admin commands.
 */
public class CrownCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public CrownCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    /**
     * Looks the manager up on every call instead of caching it, so a manager replaced on the
     * plugin is picked up.
     */
    private CrownManager crown() { return plugin.getCrownManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) { showStatus(sender); return true; }
        String sub = args[0].toLowerCase();
        // Unknown subcommands are not in this list, so anyone can reach the help text through the
        // default branch.
        if (List.of("start", "stop", "set", "setprize", "prizeinfo", "clearprize").contains(sub)
                && !sender.hasPermission("ee.crown.admin")) {
            Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this.");
            return true;
        }
        switch (sub) {
            case "status", "info" -> showStatus(sender);
            case "gui" -> {
                if (!(sender instanceof Player player)) { Msg.send(sender, "&cPlayer only."); return true; }
                plugin.getGuiManager().openCrownGui(player);
            }
            case "holder" -> {
                // A holder is only reported while the event is active. A holder who is offline
                // resolves to null and is shown as nobody.
                UUID holder = crown().isActive() ? crown().getCrownHolder() : null;
                Player p = holder != null ? Bukkit.getPlayer(holder) : null;
                Msg.send(sender, plugin.prefix() + (p != null
                        ? "&e" + p.getName() + " &6holds the crown."
                        : "&7Nobody holds the crown right now."));
            }
            case "start" -> {
                if (crown().isActive()) { Msg.send(sender, plugin.prefix() + "&cThe Crown Event is already active."); return true; }
                Player target = null;
                if (args.length > 1) {
                    // The target must be online and typed exactly, because getPlayerExact ignores
                    // partial names.
                    target = Bukkit.getPlayerExact(args[1]);
                    if (target == null) { Msg.send(sender, plugin.prefix() + "&cPlayer not found: &e" + args[1]); return true; }
                }
                // Console and command blocks start the event with a null initiator.
                Player initiator = sender instanceof Player pl ? pl : null;
                // start reports failure as false, and this code presents that case as "no eligible
                // players".
                if (crown().start(initiator, target)) Msg.send(sender, plugin.prefix() + "&aCrown Event started.");
                else Msg.send(sender, plugin.prefix() + "&cFailed to start the Crown Event (no eligible players).");
            }
            case "stop" -> {
                if (!crown().isActive()) { Msg.send(sender, plugin.prefix() + "&cThe Crown Event is not active."); return true; }
                // As with start, a non-player sender is passed to stop as a null initiator.
                crown().stop(sender instanceof Player pl ? pl : null);
                Msg.send(sender, plugin.prefix() + "&aCrown Event stopped.");
            }
            case "set" -> handleSet(sender, args);
            case "setprize" -> {
                if (!(sender instanceof Player player)) { Msg.send(sender, "&cPlayer only."); return true; }
                // setPrize reads from the player's own held item and returns the reply text
                // itself.
                Msg.send(sender, plugin.prefix() + crown().setPrize(player));
            }
            case "prizeinfo" -> Msg.send(sender, plugin.prefix() + crown().getPrizeInfo());
            case "clearprize" -> {
                crown().clearPrize();
                Msg.send(sender, plugin.prefix() + "&aCrown item prize cleared.");
            }
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Prints the status block. It shows holder and time left while the event is active, and the
     * next-event info otherwise.
     */
    private void showStatus(CommandSender sender) {
        boolean active = crown().isActive();
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l CROWN EVENT STATUS");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&7Status:      " + (active ? "&a&lACTIVE" : "&7Inactive"));
        if (active) {
            UUID holder = crown().getCrownHolder();
            Player p = holder != null ? Bukkit.getPlayer(holder) : null;
            Msg.send(sender, "&7Holder:      &e" + (p != null ? p.getName() : "Unknown"));
            Msg.send(sender, "&7Time left:   &e" + Msg.formatTime(crown().getRemainingSeconds()));
        } else {
            Msg.send(sender, "&7Next event:  &e" + crown().getNextEventInfo());
        }
        // These defaults (0 hours, 30 minutes) only affect what is shown here. The keys are the
        // same ones handleSet writes.
        Msg.send(sender, "&7Cycle:       &e" + plugin.getConfig().getLong("crown.cycle-hours", 0L) + "h");
        Msg.send(sender, "&7Duration:    &e" + plugin.getConfig().getLong("crown.duration-minutes", 30L) + "m");
        // The unclaimed-prize reminder only makes sense for a player, so console output skips it.
        if (sender instanceof Player player && crown().hasPendingClaim(player)) {
            Msg.send(sender, "&aYou have an unclaimed prize! Use &e/claim&a.");
        }
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    /**
     * Parses the value before resolving the setting name, so a bad number is reported even when
     * the key is also wrong. For example, "/crown set duration 45" stores 45 at
     * crown.duration-minutes and saves config.yml.
     */
    private void handleSet(CommandSender sender, String[] args) {
        if (args.length < 3) {
            Msg.send(sender, plugin.prefix() + "&7Usage: /crown set <cycle|duration|warning> <value>");
            return;
        }
        long value;
        try {
            value = Long.parseLong(args[2]);
        } catch (NumberFormatException e) {
            Msg.send(sender, plugin.prefix() + "&cInvalid number: &e" + args[2]);
            return;
        }
        String path = switch (args[1].toLowerCase()) {
            case "cycle"    -> "crown.cycle-hours";
            case "duration" -> "crown.duration-minutes";
            case "warning"  -> "crown.warning-minutes";
            default -> null;
        };
        if (path == null) { Msg.send(sender, plugin.prefix() + "&cUnknown setting. Use: cycle, duration, warning"); return; }
        plugin.getConfig().set(path, value);
        // Without the save, the new value would only live in memory and be lost on the next config
        // reload from disk.
        plugin.saveConfig();
        Msg.send(sender, plugin.prefix() + "&aCrown &e" + args[1].toLowerCase() + " &aset to &e" + value
                + (path.endsWith("hours") ? " hours" : " minutes") + "&a.");
    }

    private void sendHelp(CommandSender sender) {
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l Crown Event Commands");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&e/crown &7— Show crown status");
        Msg.send(sender, "&e/crown status &7— Detailed status");
        Msg.send(sender, "&e/crown gui &7— Open status GUI");
        Msg.send(sender, "&e/crown holder &7— Show current crown holder");
        Msg.send(sender, "&e/crown start [player] &7— Start crown event &8[admin]");
        Msg.send(sender, "&e/crown stop &7— Stop crown event &8[admin]");
        Msg.send(sender, "&e/crown set <cycle|duration|warning> <value> &7— Set config value &8[admin]");
        Msg.send(sender, "&e/crown setprize &7— Capture prize from held container &8[admin]");
        Msg.send(sender, "&e/crown prizeinfo &7— Show prize info &8[admin]");
        Msg.send(sender, "&e/crown clearprize &7— Clear item prize &8[admin]");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // The first argument completes against every subcommand, admin ones included, whatever
            // the sender's permission.
            StringUtil.copyPartialMatches(args[0], Arrays.asList("status", "info", "gui", "holder", "start", "stop",
                    "set", "setprize", "prizeinfo", "clearprize"), completions);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            StringUtil.copyPartialMatches(args[1], Arrays.asList("cycle", "duration", "warning"), completions);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("start")) {
            List<String> names = new ArrayList<>();
            // For /crown start, names come from every online player, matching the exact-name
            // lookup start uses.
            Bukkit.getOnlinePlayers().forEach(p -> names.add(p.getName()));
            StringUtil.copyPartialMatches(args[1], names, completions);
        }
        // Sorting happens once at the end, so all three branches return alphabetical results.
        Collections.sort(completions);
        return completions;
    }
}
