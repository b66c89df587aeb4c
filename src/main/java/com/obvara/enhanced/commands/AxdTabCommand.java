package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.menus.TabManagerMenu;
import com.obvara.enhanced.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /axdtab — opens the Tab &amp; Ranks staff tab (one viewer at a time, as every staff tab).
 * /axdtab reload — reloads config.yml and re-applies every online player's rank and tab list.
 */
public final class AxdTabCommand implements CommandExecutor {
    private final EventsEnhanced plugin;

    public AxdTabCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // Players need a rank with admin access; other senders the ee.admin node.
            boolean admin = sender instanceof Player p ? plugin.getRankManager().hasAdminAccess(p) : sender.hasPermission("ee.admin");
            if (!admin) { Msg.send(sender, plugin.prefix() + "&cNo permission."); return true; }
            // As the menu's Reload & Apply button: config.yml is read again, ranks re-applied, tab refreshed.
            plugin.reloadAll();
            Msg.send(sender, plugin.prefix() + "&aTab list reloaded.");
            return true;
        }
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!plugin.getRankManager().hasStaffAccess(player)) { Msg.send(player, plugin.prefix() + "&cNo permission."); return true; }
        new TabManagerMenu(plugin, player).open();
        return true;
    }
}
