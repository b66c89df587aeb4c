/*
 * Administers the End Portal through /portal subcommands, all gated by ee.portal.admin. onCommand
 * maps each subcommand and its synonyms to a PortalManager call. That call switches the portal,
 * reports status, sets or cancels an open or close schedule, or reloads the plugin. Schedule times
 * are parsed with the manager's shared DATE_FORMATTER and refused if already past, and status
 * reads those stored times back. Tab completion offers subcommand names, then date and time format
 * hints.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PortalManager;
import com.obvara.enhanced.util.Msg;

import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class PortalCommand implements CommandExecutor, TabCompleter {
    private final EventsEnhanced plugin;

    public PortalCommand(EventsEnhanced plugin) { this.plugin = plugin; }
    private PortalManager portal() { return plugin.getPortalManager(); }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("ee.portal.admin")) { Msg.send(sender, plugin.prefix() + "&cYou do not have permission."); return true; }
        // An empty argument list prints the help lines instead of an error.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) { help(sender); return true; }
        // Each case below lists its accepted synonyms, such as 'on' and 'enable'.
        String action = args[0].toLowerCase();
        switch (action) {
            case "on", "enable" -> { portal().setPortalEnabled(true); Msg.send(sender, plugin.prefix() + "&aEnd Portal enabled."); }
            case "off", "disable" -> { portal().setPortalEnabled(false); Msg.send(sender, plugin.prefix() + "&cEnd Portal disabled."); }
            // togglePortal returns the new state, which picks the message.
            case "toggle" -> Msg.send(sender, plugin.prefix() + (portal().togglePortal() ? "&aEnd Portal enabled." : "&cEnd Portal disabled."));
            case "status", "info" -> status(sender);
            case "schedule-open", "scheduleopen" -> schedule(sender, args, true);
            case "schedule-close", "scheduleclose" -> schedule(sender, args, false);
            case "cancel", "cancelschedule" -> { portal().cancelSchedule(); Msg.send(sender, plugin.prefix() + "&aPortal schedule cancelled."); }
            // Delegates to plugin.reloadAll rather than to the portal manager.
            case "reload" -> { plugin.reloadAll(); Msg.send(sender, plugin.prefix() + "&aConfiguration reloaded."); }
            default -> Msg.send(sender, plugin.prefix() + "&cUnknown subcommand. Use /portal help.");
        }
        return true;
    }

    private void schedule(CommandSender sender, String[] args, boolean open) {
        // Date and time arrive as separate arguments. With fewer than three arguments only the
        // usage line is sent.
        if (args.length < 3) { Msg.send(sender, plugin.prefix() + "&eUsage: /portal schedule-" + (open ? "open" : "close") + " <dd.MM.yyyy> <HH:mm>"); return; }
        try {
            // For example, '31.12.2026' and '18:30' are joined into '31.12.2026 18:30' before
            // parsing. Text the formatter rejects lands in the catch below.
            LocalDateTime dateTime = LocalDateTime.parse(args[1] + " " + args[2], PortalManager.DATE_FORMATTER);
            // Compared against the local clock with isBefore, so a time equal to now is accepted.
            if (dateTime.isBefore(LocalDateTime.now())) { Msg.send(sender, plugin.prefix() + "&cThat time is in the past."); return; }
            // The confirmation reads the time back from the manager, so it shows the stored value.
            if (open) { portal().scheduleOpen(dateTime); Msg.send(sender, plugin.prefix() + "&aPortal opening scheduled for &e" + portal().getFormattedOpenTime() + "&a."); }
            else { portal().scheduleClose(dateTime); Msg.send(sender, plugin.prefix() + "&aPortal closing scheduled for &e" + portal().getFormattedCloseTime() + "&a."); }
        } catch (DateTimeParseException exception) {
            Msg.send(sender, plugin.prefix() + "&cInvalid date. Use dd.MM.yyyy HH:mm, for example 31.12.2026 18:30.");
        }
    }

    private void status(CommandSender sender) {
        PortalManager manager = portal();
        Msg.send(sender, plugin.prefix() + "&6End Portal status: " + (manager.isPortalEnabled() ? "&aOpen" : "&cClosed"));
        // Open and close schedules are independent, so either, both or neither line may appear.
        if (manager.getScheduledOpenTime() != null) Msg.send(sender, "&7Opening: &e" + manager.getFormattedOpenTime() + " &7(" + manager.getTimeUntilOpen() + ")");
        if (manager.getScheduledCloseTime() != null) Msg.send(sender, "&7Closing: &e" + manager.getFormattedCloseTime() + " &7(" + manager.getTimeUntilClose() + ")");
        // This line prints only when neither schedule is set.
        if (manager.getScheduledOpenTime() == null && manager.getScheduledCloseTime() == null) Msg.send(sender, "&7No schedule is active.");
    }

    private void help(CommandSender sender) {
        Msg.send(sender, plugin.prefix() + "&6/portal on|off|toggle|status");
        Msg.send(sender, "&6/portal schedule-open|schedule-close <dd.MM.yyyy> <HH:mm>");
        Msg.send(sender, "&6/portal cancel|reload|help");
    }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without the permission get no suggestions.
        if (!sender.hasPermission("ee.portal.admin")) return new ArrayList<>();
        if (args.length == 1) return filter(Arrays.asList("on","off","toggle","status","schedule-open","schedule-close","cancel","reload","help"), args[0]);
        // Offers the format text itself as a hint, not real dates.
        if (args.length == 2 && (args[0].equalsIgnoreCase("schedule-open") || args[0].equalsIgnoreCase("schedule-close"))) return List.of("dd.MM.yyyy");
        if (args.length == 3 && (args[0].equalsIgnoreCase("schedule-open") || args[0].equalsIgnoreCase("schedule-close"))) return List.of("HH:mm");
        return new ArrayList<>();
    }

    private List<String> filter(List<String> options, String input) {
        ArrayList<String> result = new ArrayList<>();
        // Only the input is lower-cased and the options are already lower-case, so matching
        // ignores case, and empty input matches every option.
        for (String option : options) if (option.startsWith(input.toLowerCase())) result.add(option);
        return result;
    }
}
