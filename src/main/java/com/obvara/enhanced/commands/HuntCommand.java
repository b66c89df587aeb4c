/*
 * Handles the Hunt event command: a status view for everyone, and starting, stopping, changing
 * settings and reloading for those with the hunt admin permission. The first argument chooses the
 * action, and a missing argument shows the status. State such as whether the event is active, the
 * time left and the next event comes from the hunt manager. Cycle, duration and warning values are
 * stored in the plugin config and written to disk as soon as they are set. Any subcommand it does
 * not recognise prints the command list.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /hunt — Hunt Event player and admin commands.
 */
public class HuntCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public HuntCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) { showStatus(sender); return true; }
        switch (args[0].toLowerCase()) {
            case "status", "info" -> showStatus(sender);
            case "gui"           -> {
                // The GUI needs a player to open for, so other senders get a message instead.
                if (!(sender instanceof Player player)) { Msg.send(sender, "&cPlayer only."); return true; }
                plugin.getGuiManager().openHuntGui(player);
            }
            // "forcestart" is handled exactly the same as "start".
            case "start", "forcestart" -> {
                if (!sender.hasPermission("ee.hunt.admin")) { noPerms(sender); return true; }
                // Refuses to start a hunt that is already active; the manager's start result is
                // still checked, because it can report failure.
                if (plugin.getHuntManager().isActive()) { Msg.send(sender, plugin.prefix() + "&cHunt Mode is already active."); return true; }
                // A console start passes null as the player.
                Player p = sender instanceof Player pl ? pl : null;
                if (plugin.getHuntManager().start(p, false)) Msg.send(sender, plugin.prefix() + "&aHunt Mode started.");
                else Msg.send(sender, plugin.prefix() + "&cFailed to start Hunt Mode.");
            }
            case "stop", "forceend" -> {
                if (!sender.hasPermission("ee.hunt.admin")) { noPerms(sender); return true; }
                if (!plugin.getHuntManager().isActive()) { Msg.send(sender, plugin.prefix() + "&cHunt Mode is not active."); return true; }
                // Stops only a running hunt, checked just above; "forceend" is handled exactly the
                // same as "stop".
                plugin.getHuntManager().forceStop(false);
                Msg.send(sender, plugin.prefix() + "&aHunt Mode stopped.");
            }
            case "set"           -> {
                if (!sender.hasPermission("ee.hunt.admin")) { noPerms(sender); return true; }
                handleSet(sender, args);
            }
            case "reload"        -> {
                if (!sender.hasPermission("ee.hunt.admin")) { noPerms(sender); return true; }
                // Order matters: the manager unloads its current state, then the config file is
                // read again, and only after that does load run, so it reads the new values.
                plugin.getHuntManager().unload();
                plugin.reloadConfig();
                plugin.getHuntManager().load();
                Msg.send(sender, plugin.prefix() + "&aHunt configuration reloaded.");
            }
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Shows the remaining time while a hunt is active, and the next-event text otherwise. Cycle
     * and duration are read live from config, with defaults of 4 hours and 30 minutes, so they
     * reflect /hunt set at once.
     */
    private void showStatus(CommandSender sender) {
        boolean active = plugin.getHuntManager().isActive();
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l HUNT EVENT STATUS");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&7Status:      " + (active ? "&a&lACTIVE" : "&7Inactive"));
        if (active) {
            Msg.send(sender, "&7Time left:   &e" + Msg.formatTime(plugin.getHuntManager().getRemainingSeconds()));
        } else {
            Msg.send(sender, "&7Next event:  &e" + plugin.getHuntManager().getNextEventInfo());
        }
        Msg.send(sender, "&7Cycle:       &e" + plugin.getConfig().getLong("hunt.cycle-hours", 4L) + "h");
        Msg.send(sender, "&7Duration:    &e" + plugin.getConfig().getLong("hunt.hunt-minutes", 30L) + "m");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    private void handleSet(CommandSender sender, String[] args) {
        // Needs both a key and a value, as in "/hunt set cycle 6"; fewer arguments print usage.
        if (args.length < 3) {
            Msg.send(sender, plugin.prefix() + "&7Usage: /hunt set <cycle|duration|warning> <value>");
            return;
        }
        try {
            // The value is parsed before the key is checked, so "/hunt set foo abc" reports an
            // invalid number instead of an unknown setting. Zero and negative numbers are accepted
            // and stored.
            long value = Long.parseLong(args[2]);
            switch (args[1].toLowerCase()) {
                case "cycle"    -> {
                    plugin.getConfig().set("hunt.cycle-hours", value);
                    // Each valid change is written to disk right away; an unknown key changes
                    // nothing and saves nothing.
                    plugin.saveConfig();
                    Msg.send(sender, plugin.prefix() + "&aHunt cycle set to &e" + value + " hours&a.");
                }
                case "duration" -> {
                    plugin.getConfig().set("hunt.hunt-minutes", value);
                    plugin.saveConfig();
                    Msg.send(sender, plugin.prefix() + "&aHunt duration set to &e" + value + " minutes&a.");
                }
                case "warning"  -> {
                    plugin.getConfig().set("hunt.warning-minutes", value);
                    plugin.saveConfig();
                    Msg.send(sender, plugin.prefix() + "&aWarning time set to &e" + value + " minutes&a.");
                }
                default -> Msg.send(sender, plugin.prefix() + "&cUnknown setting. Use: cycle, duration, warning");
            }
        } catch (NumberFormatException e) {
            Msg.send(sender, plugin.prefix() + "&cInvalid number: &e" + args[2]);
        }
    }

    /**
     * Lists the subcommands by hand, separately from the entries in HelpCommand, so changes to
     * commands have to be made in both.
     */
    private void sendHelp(CommandSender sender) {
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l Hunt Event Commands");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&e/hunt &7— Show hunt status");
        Msg.send(sender, "&e/hunt status &7— Detailed status");
        Msg.send(sender, "&e/hunt gui &7— Open status GUI");
        Msg.send(sender, "&e/hunt start &7— Start hunt event &8[admin]");
        Msg.send(sender, "&e/hunt stop &7— Stop hunt event &8[admin]");
        Msg.send(sender, "&e/hunt forcestart &7— Force-start event &8[admin]");
        Msg.send(sender, "&e/hunt forceend &7— Force-end event &8[admin]");
        Msg.send(sender, "&e/hunt set cycle <hours> &7— Set cycle interval &8[admin]");
        Msg.send(sender, "&e/hunt set duration <mins> &7— Set duration &8[admin]");
        Msg.send(sender, "&e/hunt set warning <mins> &7— Set warning time &8[admin]");
        Msg.send(sender, "&e/hunt reload &7— Reload config &8[admin]");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    private void noPerms(CommandSender sender) {
        Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Suggests subcommands for the first argument, and for "set" the setting keys for the
            // second argument; results are sorted alphabetically.
            StringUtil.copyPartialMatches(args[0], Arrays.asList("start","stop","status","info","gui","forcestart","forceend","set","reload"), completions);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            StringUtil.copyPartialMatches(args[1], Arrays.asList("cycle","duration","warning"), completions);
        }
        Collections.sort(completions);
        return completions;
    }
}
