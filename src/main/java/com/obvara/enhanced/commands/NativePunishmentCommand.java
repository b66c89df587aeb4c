/*
 * Handles the plugin's moderation commands through one executor that branches on the registered
 * command name. onCommand first checks the config master switch and a per-command permission, then
 * checks a minimum argument count and resolves the target player. A player already in the server
 * cache is handled at once. Any other name is looked up on an async task, and the work then
 * returns to the global scheduler before executePunishment writes to PunishmentManager, kicks
 * online targets and broadcasts the configured messages. history follows the same lookup path to
 * list stored records, and tab completion suggests online player names or punishment type names.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.util.DurationParser;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NativePunishmentCommand implements CommandExecutor, TabCompleter {
    private final EventsEnhanced plugin;

    public NativePunishmentCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-cased with Locale.ROOT so the name comparisons below don't depend on the server's
        // default locale.
        String name = command.getName().toLowerCase(Locale.ROOT);
        // The switch defaults to true when the key is absent. It is checked before permission, so
        // even permitted senders are refused while it is off.
        if (!plugin.getConfig().getBoolean("punishments.enabled", true)) {
            Msg.send(sender, plugin.prefix() + "&cThe native punishment system is disabled.");
            return true;
        }
        // The node comes from permission(), where any name it doesn't list, punishclear included,
        // falls to ee.punish.admin.
        if (!sender.hasPermission(permission(name))) { Msg.send(sender, plugin.prefix() + "&cNo permission."); return true; }
        // history skips the minimum-count table below and does its own exact-count check.
        if (name.equals("history")) return history(sender, args);

        // Counts include the player name. tempban and tempmute need a player, a duration and at
        // least one reason word, so '/tempban Steve 1d' gets the usage line. unban, unmute, dwarn
        // and punishclear (whose type is optional) need only the player, and every other name
        // needs two arguments.
        int min = switch (name) { case "unban", "unmute", "dwarn", "punishclear" -> 1; case "tempban", "tempmute" -> 3; default -> 2; };
        if (args.length < min) { Msg.send(sender, plugin.prefix() + "&cUsage: " + usage(name)); return true; }
        // Only the server's local cache is consulted, so a name never seen before yields null here
        // instead of a blocking lookup.
        OfflinePlayer target = Bukkit.getOfflinePlayerIfCached(args[0]);
        if (target == null) {
            // Resolve uncached players off the main thread, then apply the punishment on the global scheduler
            Msg.send(sender, plugin.prefix() + "&7Looking up that player...");
            SchedulerBridge.runAsync(plugin, () -> {
                OfflinePlayer found = Bukkit.getOfflinePlayer(args[0]);
                SchedulerBridge.runGlobal(plugin, () -> executePunishment(sender, name, args, found));
            });
            // Returning true only stops Bukkit from printing its own usage text; the punishment
            // itself is applied later by the scheduled task.
            return true;
        }
        return executePunishment(sender, name, args, target);
    }

    /**
     * Runs either directly from onCommand for cached players or on the global scheduler after an
     * async lookup. It always returns true, even on a bad duration or an unknown type.
     */
    private boolean executePunishment(CommandSender sender, String name, String[] args, OfflinePlayer target) {
        // -1 means no expiry. Only tempban and tempmute replace it, and kick and warn pass -1
        // explicitly.
        long expires = -1L;
        // For untimed commands, every word after the player becomes the reason. When only the
        // player is given, which is possible for unban, unmute and dwarn, a fixed fallback text is
        // used.
        String reason;
        if (name.equals("tempban") || name.equals("tempmute")) {
            long duration = DurationParser.parseMillis(args[1]);
            // A negative value from parseMillis is treated as an unparsable duration, and nothing
            // is recorded.
            if (duration < 0L) { Msg.send(sender, plugin.prefix() + "&cInvalid duration. Examples: &e30m&c, &e12h&c, &e1d12h&c."); return true; }
            // Absolute expiry in epoch millis. For example, if parseMillis yields 43,200,000 and
            // the clock reads 1,000,000, expires is 44,200,000.
            expires = System.currentTimeMillis() + duration;
            // The minimum count of three guarantees index 2 exists, so a timed reason always has
            // at least one word.
            reason = join(args, 2);
        } else reason = args.length > 1 ? join(args, 1) : "No reason provided";

        PunishmentManager manager = plugin.getPunishmentManager();
        switch (name) {
            case "ban", "tempban" -> {
                // ban and tempban share this branch. The kick message below formats the stored
                // record's expiry, while the broadcast formats the local expires value.
                PunishmentManager.PunishmentRecord record = manager.add(target.getUniqueId(), name.equals("ban") ? PunishmentManager.Type.BAN : PunishmentManager.Type.TEMPBAN, reason, sender, expires);
                // Only an online target is kicked. render receives the configured template, the
                // reason and the formatted expiry.
                if (target.isOnline()) target.getPlayer().kickPlayer(PunishmentManager.render(plugin.getConfig().getString("punishments.ban.kick-message", "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}"), reason, DurationParser.format(record.expires())));
                // A permanent ban shows 'Permanent' instead of a formatted -1.
                broadcast(name.equals("ban") ? "banned-broadcast" : "tempbanned-broadcast", target, sender, reason, name.equals("ban") ? "Permanent" : DurationParser.format(expires));
                Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been " + (name.equals("ban") ? "banned" : "temp-banned") + ".");
            }
            case "unban" -> {
                // unban returns false when there is nothing to lift, and in that case no broadcast
                // is sent.
                if (manager.unban(target.getUniqueId())) {
                    broadcast("unbanned-broadcast", target, sender, "Unbanned", "Removed");
                    Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been unbanned.");
                } else Msg.send(sender, plugin.prefix() + "&e" + target.getName() + " is not currently banned.");
            }
            case "mute", "tempmute" -> {
                // Unlike bans, nothing is done to an online target here; storing the record is the
                // only effect.
                manager.add(target.getUniqueId(), name.equals("mute") ? PunishmentManager.Type.MUTE : PunishmentManager.Type.TEMPMUTE, reason, sender, expires);
                broadcast("muted-broadcast", target, sender, reason, name.equals("mute") ? "Permanent" : DurationParser.format(expires));
                Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been " + (name.equals("mute") ? "muted" : "temp-muted") + ".");
            }
            case "unmute" -> {
                if (manager.unmute(target.getUniqueId())) Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been unmuted.");
                else Msg.send(sender, plugin.prefix() + "&e" + target.getName() + " is not currently muted.");
            }
            case "kick" -> {
                // The kick is stored with no expiry so it shows in /history. An offline target
                // still gets the record but isn't kicked.
                manager.add(target.getUniqueId(), PunishmentManager.Type.KICK, reason, sender, -1L);
                if (target.isOnline()) target.getPlayer().kickPlayer(Msg.c("&cYou were kicked.&7 Reason: &f" + reason));
                broadcast("kicked-broadcast", target, sender, reason, "N/A");
                Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been kicked.");
            }
            case "warn" -> {
                manager.add(target.getUniqueId(), PunishmentManager.Type.WARN, reason, sender, -1L);
                broadcast("warned-broadcast", target, sender, reason, "N/A");
                // autoEscalate runs after the warning is stored, so the new warning is included. A
                // non-null result supplies the reason and expiry for the ban kick message.
                PunishmentManager.PunishmentRecord escalation = manager.autoEscalate(target.getUniqueId(), sender);
                if (escalation != null && target.isOnline()) target.getPlayer().kickPlayer(PunishmentManager.render(plugin.getConfig().getString("punishments.ban.kick-message", "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}"), escalation.reason(), DurationParser.format(escalation.expires())));
                Msg.send(sender, plugin.prefix() + "&a" + target.getName() + " has been warned.");
            }
            // removeLatestWarning's boolean alone picks the reply.
            case "dwarn" -> Msg.send(sender, plugin.prefix() + (manager.removeLatestWarning(target.getUniqueId()) ? "&aLatest warning deleted." : "&eNo warning found."));
            case "punishclear" -> {
                // The type name is matched case-insensitively. An unrecognised name such as 'foo'
                // is refused before clear runs, so nothing is deleted.
                PunishmentManager.Type type = args.length > 1 ? parseType(args[1]) : null;
                if (args.length > 1 && type == null) { Msg.send(sender, plugin.prefix() + "&cUnknown punishment type."); return true; }
                Msg.send(sender, plugin.prefix() + "&aCleared " + manager.clear(target.getUniqueId(), type) + " record(s).");
            }
            // Reached for any routed command name not handled above.
            default -> Msg.send(sender, plugin.prefix() + "&cUnknown punishment command.");
        }
        return true;
    }

    /**
     * Requires exactly one argument, so '/history Steve extra' is refused rather than trimmed. The
     * lookup follows the same cached or async split as onCommand.
     */
    private boolean history(CommandSender sender, String[] args) {
        if (args.length != 1) { Msg.send(sender, plugin.prefix() + "&cUsage: /history <player>"); return true; }
        OfflinePlayer target = Bukkit.getOfflinePlayerIfCached(args[0]);
        if (target == null) {
            Msg.send(sender, plugin.prefix() + "&7Looking up that player...");
            SchedulerBridge.runAsync(plugin, () -> {
                OfflinePlayer resolved = Bukkit.getOfflinePlayer(args[0]);
                SchedulerBridge.runGlobal(plugin, () -> sendHistory(sender, resolved));
            });
            return true;
        }
        return sendHistory(sender, target);
    }

    /**
     * Records are printed in the order getHistory returns them, and isActive decides each active
     * or inactive tag.
     */
    private boolean sendHistory(CommandSender sender, OfflinePlayer target) {
        Msg.send(sender, "&8" + Msg.repeat('─', 55));
        Msg.send(sender, "&6&lPunishment history &7— &f" + target.getName());
        List<PunishmentManager.PunishmentRecord> records = plugin.getPunishmentManager().getHistory(target.getUniqueId());
        if (records.isEmpty()) Msg.send(sender, "&7No punishment records found.");
        else for (PunishmentManager.PunishmentRecord record : records)
            Msg.send(sender, "&8• &e" + record.type().name() + " &7" + record.reason() + " &8by &f" + record.actor() + " &8(" + (plugin.getPunishmentManager().isActive(record) ? "&aactive" : "&7inactive") + "&8)");
        Msg.send(sender, "&8" + Msg.repeat('─', 55));
        return true;
    }

    private void broadcast(String key, OfflinePlayer target, CommandSender sender, String reason, String duration) {
        // A missing message key becomes an empty template, which is still passed to Msg.broadcast.
        String template = plugin.getConfig().getString("punishments.messages." + key, "");
        // Console and any other non-player sender is shown as 'Console'.
        String actor = sender instanceof Player player ? player.getName() : "Console";
        // A target with no known name is shown by its UUID instead.
        Msg.broadcast(template.replace("{target}", target.getName() == null ? target.getUniqueId().toString() : target.getName()).replace("{actor}", actor).replace("{reason}", reason).replace("{duration}", duration));
    }

    /**
     * When start equals args.length, copyOfRange returns an empty array, so the result is an empty
     * string rather than an exception.
     */
    private static String join(String[] args, int start) { return String.join(" ", Arrays.copyOfRange(args, start, args.length)); }
    private static String permission(String name) { return switch (name) { case "ban" -> "ee.punish.ban"; case "tempban" -> "ee.punish.tempban"; case "unban" -> "ee.punish.unban"; case "mute" -> "ee.punish.mute"; case "tempmute" -> "ee.punish.tempmute"; case "unmute" -> "ee.punish.unmute"; case "kick" -> "ee.punish.kick"; case "warn", "dwarn" -> "ee.punish.warn"; case "history" -> "ee.punish.history"; default -> "ee.punish.admin"; }; }
    private static String usage(String name) { return switch (name) { case "ban" -> "/ban <player> <reason>"; case "tempban" -> "/tempban <player> <duration> <reason>"; case "unban" -> "/unban <player> [reason]"; case "mute" -> "/mute <player> <reason>"; case "tempmute" -> "/tempmute <player> <duration> <reason>"; case "unmute" -> "/unmute <player> [reason]"; case "kick" -> "/kick <player> <reason>"; case "warn" -> "/warn <player> <reason>"; case "dwarn" -> "/dwarn <player>"; case "punishclear" -> "/punishclear <player> [type]"; default -> "/history <player>"; }; }
    /**
     * Returns null instead of throwing, which punishclear reports as an unknown type.
     */
    private static PunishmentManager.Type parseType(String value) { try { return PunishmentManager.Type.valueOf(value.toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ignore) { return null; } }

    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // punishclear is excluded here, so it gets no player suggestions for its first argument.
        if (args.length == 1 && !command.getName().equalsIgnoreCase("punishclear")) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            // Matching lower-cases both sides, so 'st' offers 'Steve'.
            return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(name -> name.toLowerCase(Locale.ROOT).startsWith(prefix)).collect(Collectors.toList());
        }
        if (args.length == 2 && command.getName().equalsIgnoreCase("punishclear")) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            // The type list is fixed here rather than read from PunishmentManager.Type, and it is
            // filtered case-insensitively by the typed prefix.
            return List.of("BAN","TEMPBAN","MUTE","TEMPMUTE","KICK","WARN").stream().filter(type -> type.toLowerCase(Locale.ROOT).startsWith(prefix)).collect(Collectors.toList());
        }
        // A new empty list means no suggestions.
        return new ArrayList<>();
    }
}
