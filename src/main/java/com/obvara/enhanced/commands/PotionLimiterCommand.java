/*
 * Serves three command names from one executor. The info path is open to every sender and only
 * reads the plugin config. list, enable and disable need ee.potion.admin; enable and disable write
 * potions.<key>.enabled and save the config. Typed potion names go through potionKey, which
 * resolves a PotionType and asks PotionManager for its config key, so unknown names and potions
 * with no key are refused alike. Tab completion mirrors the same split between potioninfo and the
 * other names.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PotionManager;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.potion.PotionType;
import org.bukkit.util.StringUtil;

/**
 * /potionlimiter and /smpp (list | enable <potion> | disable <potion> | info [potion]) and
 * /potioninfo [potion], one instance for all three names.
 */
public class PotionLimiterCommand implements CommandExecutor, TabCompleter {

    private final EventsEnhanced plugin;

    public PotionLimiterCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // This checks cmd.getName() rather than the label, so every alias of potioninfo lands
        // here. Its first argument is the potion itself, with no sub-command word.
        if (cmd.getName().equalsIgnoreCase("potioninfo")) {
            showInfo(sender, args.length > 0 ? args[0] : null);
            return true;
        }
        // An empty sub passes the permission check, then reaches the default case and prints the
        // help lines.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        // info is handled before the permission check, so senders without the admin permission can
        // still read rules.
        if (sub.equals("info")) { showInfo(sender, args.length > 1 ? args[1] : null); return true; }
        if (!sender.hasPermission("ee.potion.admin")) {
            Msg.send(sender, plugin.prefix() + "&cYou don't have permission for this."); return true;
        }
        switch (sub) {
            case "list" -> list(sender);
            case "enable", "disable" -> {
                // The label is echoed, so the usage line shows whichever name the sender typed.
                if (args.length < 2) { Msg.send(sender, plugin.prefix() + "&7Usage: /" + label + " " + sub + " <potion>"); return true; }
                String key = potionKey(args[1]);
                if (key == null) { Msg.send(sender, plugin.prefix() + "&cUnknown potion: &e" + args[1]); return true; }
                // The stored boolean is derived from sub: enable writes true and disable writes
                // false. saveConfig writes the change out right away.
                plugin.getConfig().set("potions." + key + ".enabled", sub.equals("enable"));
                plugin.saveConfig();
                Msg.send(sender, plugin.prefix() + "&7Potion &e" + key + " &7is now "
                        + (sub.equals("enable") ? "&aenabled" : "&cblocked") + "&7.");
            }
            default -> {
                Msg.send(sender, plugin.prefix() + "&6/" + label + " list &7— List potion restrictions");
                Msg.send(sender, "&6/" + label + " enable|disable <potion> &7— Toggle a potion");
                Msg.send(sender, "&6/" + label + " info [potion] &7— Show a potion's restriction");
            }
        }
        return true;
    }

    /**
     * Prints one line per child section of the potions config, between separator rules. The header
     * shows whether the limiter as a whole is on.
     */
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
                // A missing max-level reads as Integer.MAX_VALUE, which prints as "none".
                // max-level: 2 prints "2".
                int max = s.getInt("max-level", Integer.MAX_VALUE);
                // A section without an enabled key counts as allowed.
                Msg.send(sender, "&e" + key + " &8— " + (s.getBoolean("enabled", true) ? "&aallowed" : "&cblocked")
                        + " &7max level: &f" + (max == Integer.MAX_VALUE ? "none" : String.valueOf(max)));
                shown++;
            }
        }
        // shown counts only child sections, so a potions section that holds nothing but plain
        // values still gets this line.
        if (shown == 0) Msg.send(sender, "&7No potion restrictions configured; all potions are allowed.");
        Msg.send(sender, "&8" + Msg.repeat('─', 44));
    }

    /** Read-only for everyone: one potion's rule, or the whole list without an argument. */
    private void showInfo(CommandSender sender, String potion) {
        // Without a potion name it prints the same full list that the admin list sub-command
        // gives.
        if (potion == null) { list(sender); return; }
        String key = potionKey(potion);
        if (key == null) { Msg.send(sender, plugin.prefix() + "&cUnknown potion: &e" + potion); return; }
        ConfigurationSection s = plugin.getConfig().getConfigurationSection("potions." + key);
        // A potion with no section of its own counts as allowed, with no max level.
        boolean enabled = s == null || s.getBoolean("enabled", true);
        int max = s != null ? s.getInt("max-level", Integer.MAX_VALUE) : Integer.MAX_VALUE;
        // When the limiter is off, every potion prints as allowed and a note is appended, whatever
        // its config says. A blocked potion with max-level 1 then prints "allowed max level: 1
        // (potion limiter off)".
        Msg.send(sender, plugin.prefix() + "&e" + key + " &8— " + (!plugin.getPotionManager().isEnabled() || enabled ? "&aallowed" : "&cblocked")
                + " &7max level: &f" + (max == Integer.MAX_VALUE ? "none" : String.valueOf(max))
                + (plugin.getPotionManager().isEnabled() ? "" : " &8(potion limiter off)"));
    }

    /** The config key of a potion type that the limiter limits, or null. */
    private String potionKey(String potion) {
        // Input is uppercased and dashes become underscores, so long-swiftness matches
        // LONG_SWIFTNESS. valueOf throws IllegalArgumentException for an unknown name, and that is
        // turned into null, which callers report as an unknown potion.
        try {
            return plugin.getPotionManager().getConfigKey(PotionType.valueOf(potion.toUpperCase().replace('-', '_')));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // Candidates are every PotionType name in lower case with underscores kept, a form
        // potionKey accepts as typed.
        for (PotionType t : PotionType.values()) keys.add(t.name().toLowerCase());
        boolean info = cmd.getName().equalsIgnoreCase("potioninfo");
        if (info && args.length == 1) {
            StringUtil.copyPartialMatches(args[0], keys, completions);
        } else if (!info && args.length == 1) {
            // Senders without the admin permission are offered only info, matching what onCommand
            // lets them run.
            StringUtil.copyPartialMatches(args[0], sender.hasPermission("ee.potion.admin")
                    ? List.of("list", "enable", "disable", "info") : List.of("info"), completions);
        } else if (!info && args.length == 2 && !args[0].equalsIgnoreCase("list")) {
            StringUtil.copyPartialMatches(args[1], keys, completions);
        }
        return completions;
    }
}
