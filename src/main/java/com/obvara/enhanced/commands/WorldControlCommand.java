/*
 * Runs the /time and /weather commands and the gmc, gms, gmsp and gma game-mode aliases, choosing
 * the branch by the alias label the sender typed. Nothing runs while the world-control manager is
 * disabled. Time and weather changes go to the manager with a world taken from the sender, and any
 * error text it returns replaces the success line. Game-mode aliases are player-only, and each
 * maps to a GameMode before the manager applies it.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.WorldControlManager;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WorldControlCommand implements CommandExecutor {
    private final EventsEnhanced plugin;
    public WorldControlCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    private WorldControlManager ctrl() { return plugin.getWorldControlManager(); }

    /**
     * Players act on the world they stand in, while the console and other non-player senders fall
     * back to the first world in Bukkit's list.
     */
    private World resolveWorld(CommandSender sender) {
        return (sender instanceof Player p) ? p.getWorld() : Bukkit.getWorlds().get(0);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!ctrl().isEnabled()) { Msg.send(sender, plugin.prefix() + "&cThat's disabled."); return true; }
        // Dispatch uses the alias label rather than cmd.getName(), so each alias bound to this
        // executor picks its own branch; a label matching no case hits the empty default and does
        // nothing.
        switch (label.toLowerCase()) {
            case "time" -> {
                if (!sender.hasPermission("ee.worldcontrol.time")) { Msg.send(sender, plugin.prefix() + "&cYou don't have permission."); return true; }
                if (args.length == 0) { Msg.send(sender, plugin.prefix() + "&7Usage: /time <day|noon|night|midnight|ticks>"); return true; }
                // A non-null return is the manager's error text and is shown in place of the
                // success message; null means the change was applied.
                String err = ctrl().setTime(resolveWorld(sender), args[0]);
                if (err != null) Msg.send(sender, plugin.prefix() + err);
                else Msg.send(sender, plugin.prefix() + "&aTime set to &e" + args[0] + "&a.");
            }
            case "weather" -> {
                if (!sender.hasPermission("ee.worldcontrol.weather")) { Msg.send(sender, plugin.prefix() + "&cYou don't have permission."); return true; }
                if (args.length == 0) { Msg.send(sender, plugin.prefix() + "&7Usage: /weather <clear|rain|storm>"); return true; }
                String err = ctrl().setWeather(resolveWorld(sender), args[0]);
                if (err != null) Msg.send(sender, plugin.prefix() + err);
                else Msg.send(sender, plugin.prefix() + "&aWeather set to &e" + args[0] + "&a.");
            }
            case "gmc", "gms", "gmsp", "gma" -> {
                if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
                if (!player.hasPermission("ee.worldcontrol.gamemode")) { Msg.send(player, plugin.prefix() + "&cYou don't have permission."); return true; }
                // Any alias that reaches this point and is not gmc, gms or gmsp must be gma, so
                // the default branch yields ADVENTURE.
                GameMode mode = switch (label.toLowerCase()) {
                    case "gmc" -> GameMode.CREATIVE;
                    case "gms" -> GameMode.SURVIVAL;
                    case "gmsp" -> GameMode.SPECTATOR;
                    default -> GameMode.ADVENTURE;
                };
                ctrl().setGameMode(player, mode);
                Msg.send(player, plugin.prefix() + "&aGame mode set to &e" + mode.name() + "&a.");
            }
            default -> {}
        }
        // Returning true on every path stops Bukkit from printing the command's registered usage
        // text.
        return true;
    }
}
