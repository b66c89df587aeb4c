package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PotionManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionType;
import org.bukkit.util.StringUtil;

/**
 * /potionlimiter and /smpp (list | enable <potion> | disable <potion> | info [player]) and
 * /potioninfo [player], one instance for all three names.
 */
public class PotionLimiterCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public PotionLimiterCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("potioninfo")) {
            showEffects(sender, args.length > 0 ? args[0] : null);
            return true;
        }
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (sub.equals("info")) { showEffects(sender, args.length > 1 ? args[1] : null); return true; }
        if (!sender.hasPermission("ee.potion.admin")) {
            Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this."); return true;
        }
        switch (sub) {
            case "list" -> list(sender);
            case "enable", "disable" -> {
                if (args.length < 2) { Msg.send(sender, plugin.prefix() + "&7Usage: /" + label + " " + sub + " <potion>"); return true; }
                String key = args[1].toLowerCase().replace('-', '_');
                try {
                    PotionType.valueOf(key.toUpperCase());
                } catch (IllegalArgumentException e) {
                    Msg.send(sender, plugin.prefix() + "&cUnknown potion: &e" + args[1]); return true;
                }
                plugin.getConfig().set("potions." + key + ".enabled", sub.equals("enable"));
                plugin.saveConfig();
                Msg.send(sender, plugin.prefix() + "&7Potion &e" + key + " &7is now "
                        + (sub.equals("enable") ? "&aenabled" : "&cblocked") + "&7.");
            }
            default -> {
                Msg.send(sender, plugin.prefix() + "&6/" + label + " list &7— List potion restrictions");
                Msg.send(sender, "&6/" + label + " enable|disable <potion> &7— Toggle a potion");
                Msg.send(sender, "&6/" + label + " info [player] &7— Show active effects");
            }
        }
        return true;
    }

    private void list(CommandSender sender) {
        PotionManager pm = plugin.getPotionManager();
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        Msg.send(sender, "&6&l Potion Limiter &7— " + (pm.isEnabled() ? "&aON" : "&cOFF"));
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
        ConfigurationSection potions = plugin.getConfig().getConfigurationSection("potions");
        int shown = 0;
        if (potions != null) {
            for (String key : potions.getKeys(false)) {
                ConfigurationSection s = potions.getConfigurationSection(key);
                if (s == null) continue; // skips the module's own "enabled" flag
                int max = s.getInt("max-level", Integer.MAX_VALUE);
                Msg.send(sender, "&e" + key + " &8— " + (s.getBoolean("enabled", true) ? "&aallowed" : "&cblocked")
                        + " &7max level: &f" + (max == Integer.MAX_VALUE ? "none" : String.valueOf(max)));
                shown++;
            }
        }
        if (shown == 0) Msg.send(sender, "&7No potion restrictions configured; all potions are allowed.");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    private void showEffects(CommandSender sender, String targetName) {
        Player target;
        if (targetName != null) {
            if (!sender.hasPermission("ee.potion.admin")) {
                Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this."); return;
            }
            target = Bukkit.getPlayerExact(targetName);
            if (target == null) { Msg.send(sender, plugin.prefix() + "&cPlayer not found: &e" + targetName); return; }
        } else if (sender instanceof Player p) {
            target = p;
        } else {
            Msg.send(sender, "&cUsage: /potioninfo <player>"); return;
        }
        List<PotionManager.ActiveEffect> effects = plugin.getPotionManager().getActiveEffects(target);
        Msg.send(sender, plugin.prefix() + "&6Active effects of &e" + target.getName() + "&6:");
        if (effects.isEmpty()) { Msg.send(sender, "&7None."); return; }
        for (PotionManager.ActiveEffect e : effects) {
            Msg.send(sender, "&e" + e.name() + " " + e.amplifier() + " &8— &7" + Msg.formatTime(e.secondsRemaining()));
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        List<String> players = new ArrayList<>();
        Bukkit.getOnlinePlayers().forEach(p -> players.add(p.getName()));
        if (cmd.getName().equalsIgnoreCase("potioninfo")) {
            if (args.length == 1 && sender.hasPermission("ee.potion.admin")) StringUtil.copyPartialMatches(args[0], players, completions);
            return completions;
        }
        if (args.length == 1) {
            StringUtil.copyPartialMatches(args[0], sender.hasPermission("ee.potion.admin")
                    ? List.of("list", "enable", "disable", "info") : List.of("info"), completions);
        } else if (args.length == 2 && sender.hasPermission("ee.potion.admin")) {
            if (args[0].equalsIgnoreCase("info")) {
                StringUtil.copyPartialMatches(args[1], players, completions);
            } else if (args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("disable")) {
                List<String> keys = new ArrayList<>();
                for (PotionType t : PotionType.values()) keys.add(t.name().toLowerCase());
                StringUtil.copyPartialMatches(args[1], keys, completions);
            }
        }
        return completions;
    }
}
