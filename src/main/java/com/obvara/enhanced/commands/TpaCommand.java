/*
 * Runs one teleport-request command for a player sender, chosen by the mode string fixed when the
 * instance is built. Request, accept, deny and cancel are passed to TpaManager, which returns null
 * on success or an error message. On null the command adds its own confirmation where it has one;
 * otherwise the error is sent once, behind the plugin prefix. Any other mode opens the TPA GUI.
 * Tab completion offers online player names, but only for the first argument of tpa and tpahere.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.TpaManager;
import com.obvara.enhanced.models.TpaRequest;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * One instance per mode: tpa, tpahere, tpaccept, tpdeny, tpacancel or tpalist.
 */
public class TpaCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;
    /**
     * Compared as an exact string in the switch, so any mode other than the five named cases falls
     * to the default and opens the GUI.
     */
    private final String mode;

    public TpaCommand(EventsEnhanced plugin, String mode) {
        this.plugin = plugin;
        this.mode = mode;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        TpaManager tpa = plugin.getTpaManager();
        String err = null;
        switch (mode) {
            case "tpa", "tpahere" -> {
                if (args.length == 0) { Msg.send(player, plugin.prefix() + "&7Usage: /" + mode + " <player>"); return true; }
                // getPlayerExact matches whole names only, so a partial name such as "Ste" for an
                // online "Steve" gives "Player not found"; arguments after the first are ignored.
                Player target = Bukkit.getPlayerExact(args[0]);
                if (target == null) { Msg.send(player, plugin.prefix() + "&cPlayer not found."); return true; }
                // tpa and tpahere share one request path, and only the request type passed to the
                // manager differs.
                err = tpa.request(player, target, mode.equals("tpa") ? TpaRequest.Type.TPA : TpaRequest.Type.TPAHERE);
                if (err == null) Msg.send(player, plugin.prefix() + "&aTPA request sent to &e" + target.getName() + "&a.");
            }
            // On success this branch sends nothing itself; only an error from the manager is
            // shown.
            case "tpaccept" -> err = tpa.accept(player);
            case "tpdeny" -> {
                err = tpa.deny(player);
                if (err == null) Msg.send(player, plugin.prefix() + "&cTPA request denied.");
            }
            case "tpacancel" -> {
                err = tpa.cancel(player);
                if (err == null) Msg.send(player, plugin.prefix() + "&aTPA request cancelled.");
            }
            default -> plugin.getGuiManager().openTpaGui(player);
        }
        // A null err here means success, because the usage and not-found cases have already
        // returned.
        if (err != null) Msg.send(player, plugin.prefix() + err);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1 && (mode.equals("tpa") || mode.equals("tpahere"))) {
            List<String> names = new ArrayList<>();
            // The sender is left out, so players are never offered their own name.
            for (Player p : Bukkit.getOnlinePlayers()) if (!p.equals(sender)) names.add(p.getName());
            StringUtil.copyPartialMatches(args[0], names, completions);
        }
        return completions;
    }
}
