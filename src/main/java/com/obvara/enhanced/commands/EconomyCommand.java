/*
 * Serves several economy commands from one executor and picks the branch by registered command
 * name: balance lookup, player-to-player pay, the top-ten list and the admin give/take/set. Player
 * lookup (find) and amount parsing (amount) are shared helpers. Each sends its own error and
 * returns null, so callers simply stop on null. Balance changes and formatting go through
 * EconomyManager. Tab completion returns null where Bukkit's player-name completion should apply.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.EconomyManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /balance, /bal, /pay, /baltop and the admin /eco, told apart by the command name.
 */
public class EconomyCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public EconomyCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    private EconomyManager eco() { return plugin.getEconomyManager(); }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The switch uses cmd.getName(), not the typed label, so an alias such as bal only works
        // because it is listed here too.
        switch (cmd.getName().toLowerCase()) {
            case "balance", "bal" -> {
                if (args.length == 0) {
                    // With no argument the balance is the sender's own, which the console does not
                    // have, so the console is shown usage.
                    if (!(sender instanceof Player player)) { Msg.send(sender, "&7Usage: /balance <player>"); return true; }
                    Msg.send(player, plugin.prefix() + "&7Balance: &e" + eco().format(eco().getBalance(player)));
                    return true;
                }
                OfflinePlayer target = find(sender, args[0]);
                if (target != null) Msg.send(sender, plugin.prefix() + "&e" + target.getName() + "&7's balance: &e" + eco().format(eco().getBalance(target)));
            }
            case "pay" -> {
                if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
                if (args.length < 2) { Msg.send(player, plugin.prefix() + "&7Usage: /pay <player> <amount>"); return true; }
                OfflinePlayer target = find(player, args[0]);
                // Both arguments are parsed before either is checked, so a bad name and a bad
                // amount can each print an error.
                Double amount = amount(player, args[1]);
                if (target == null || amount == null) return true;
                // pay returns null on success or an error text. Only on success are both sides
                // told.
                String err = eco().pay(player, target, amount);
                if (err != null) { Msg.send(player, plugin.prefix() + err); return true; }
                Msg.send(player, plugin.prefix() + "&aYou paid &e" + target.getName() + " " + eco().format(amount) + "&a.");
                // getPlayer() is non-null only while the recipient is online, so offline
                // recipients get no notice.
                if (target.getPlayer() != null) Msg.send(target.getPlayer(), plugin.prefix() + "&e" + player.getName() + " &apaid you &e" + eco().format(amount) + "&a.");
            }
            case "baltop" -> {
                List<Map.Entry<UUID, Double>> top = eco().top(10);
                Msg.send(sender, "&6&l Top Balances");
                if (top.isEmpty()) Msg.send(sender, "&7No balances yet.");
                for (int i = 0; i < top.size(); i++) {
                    // getName() can be null for a profile the server has no name for, in which
                    // case the raw UUID is printed.
                    String name = Bukkit.getOfflinePlayer(top.get(i).getKey()).getName();
                    Msg.send(sender, "&e#" + (i + 1) + " &f" + (name != null ? name : top.get(i).getKey()) + " &8— &a" + eco().format(top.get(i).getValue()));
                }
            }
            case "eco" -> {
                if (!sender.hasPermission("ee.economy.admin")) { Msg.send(sender, plugin.prefix() + "&cYou don't have permission."); return true; }
                if (args.length < 3) { Msg.send(sender, plugin.prefix() + "&7Usage: /eco <give|take|set> <player> <amount>"); return true; }
                OfflinePlayer target = find(sender, args[1]);
                Double amount = amount(sender, args[2]);
                if (target == null || amount == null) return true;
                // give and set are not checked for failure; only take returns an error text that
                // ends the command early.
                switch (args[0].toLowerCase()) {
                    case "give" -> eco().give(target, amount);
                    case "take" -> {
                        String err = eco().take(target, amount);
                        if (err != null) { Msg.send(sender, plugin.prefix() + err); return true; }
                    }
                    case "set" -> eco().set(target, amount);
                    default -> { Msg.send(sender, plugin.prefix() + "&7Usage: /eco <give|take|set> <player> <amount>"); return true; }
                }
                // The balance is read back from the manager after the change, so the message shows
                // the stored value.
                Msg.send(sender, plugin.prefix() + "&e" + target.getName() + "&7's balance is now &e" + eco().format(eco().getBalance(target)) + "&7.");
            }
            // Any other command name routed here does nothing and still returns true, so Bukkit
            // prints no usage line.
            default -> {}
        }
        return true;
    }

    /** An online player by name, else one who has joined before; null (with a message) otherwise. */
    private OfflinePlayer find(CommandSender sender, String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        // getOfflinePlayer by name returns an object even for unknown names, so hasPlayedBefore is
        // the real existence check.
        OfflinePlayer target = Bukkit.getOfflinePlayer(name);
        if (target.hasPlayedBefore()) return target;
        Msg.send(sender, plugin.prefix() + "&cThat player has never joined this server.");
        return null;
    }

    /**
     * Parses with Double.parseDouble, so input like "1e3" is accepted as 1000. NaN and infinities
     * parse without error and are rejected by the isFinite test.
     */
    private Double amount(CommandSender sender, String raw) {
        try {
            double amount = Double.parseDouble(raw);
            if (Double.isFinite(amount)) return amount;
        } catch (NumberFormatException ignored) { }
        Msg.send(sender, plugin.prefix() + "&cInvalid amount: &e" + raw);
        return null;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // A null result falls back to Bukkit's online-player name completion.
        String name = cmd.getName().toLowerCase();
        if (name.equals("eco")) {
            if (args.length == 1) return StringUtil.copyPartialMatches(args[0], List.of("give", "take", "set"), new ArrayList<>());
            // /eco completes player names for the second argument and nothing after it.
            return args.length == 2 ? null : List.of();
        }
        // balance and pay complete player names in the first argument. baltop takes none, and
        // later arguments get an empty list.
        return args.length == 1 && !name.equals("baltop") ? null : List.of();
    }
}
