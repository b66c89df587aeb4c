/*
 * Serves two names chosen by label. For reports, it checks staff access through RankManager and
 * opens a ReportsMenu. Otherwise it checks that the target is online, joins the remaining
 * arguments into the reason, hands both to ReportManager and confirms to the reporter.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.menus.ReportsMenu;
import com.obvara.enhanced.util.Msg;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /report &lt;player&gt; &lt;reason&gt; — files a report against an online player for staff to
 * review in the Reports menu; /reports opens that menu for staff.
 */
public final class ReportCommand implements CommandExecutor {
    private final EventsEnhanced plugin;

    public ReportCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        // This compares the typed label, not cmd.getName(), so only the exact word "reports" opens
        // the menu and every other label takes the report path.
        if (label.equalsIgnoreCase("reports")) {
            if (!plugin.getRankManager().hasStaffAccess(player)) { Msg.send(player, plugin.prefix() + "&cNo permission."); return true; }
            new ReportsMenu(plugin, player).open();
            return true;
        }
        if (args.length < 2) { Msg.send(player, plugin.prefix() + "&cUsage: /report <player> <reason>"); return true; }
        // getPlayerExact needs an online player's full name, matched without regard to case.
        // Partial or offline names give null.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) { Msg.send(player, plugin.prefix() + "&cPlayer not found: &f" + args[0]); return true; }
        // Every argument after the name forms the reason, so /report Steve spam in chat gives the
        // reason "spam in chat".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getReportManager().create(player, target, reason);
        Msg.send(player, plugin.prefix() + "&aYour report against &f" + target.getName() + " &ahas been sent to staff.");
        return true;
    }
}
