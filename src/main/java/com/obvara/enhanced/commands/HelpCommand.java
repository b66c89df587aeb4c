/*
 * Handles the help command for this plugin's commands and prints a fixed command list as chat
 * lines, eight lines per page. buildEntries creates that list on each call: a shared block of
 * entries, then an admin block added only when the caller counts as an admin. onCommand decides
 * admin access and turns the argument into a page number. It reads a number as a page, or searches
 * for a word to find its page. It then prints only that page's slice of the list. sendMenuHelp
 * reuses the same list without pages and filters each entry by a mode string. onTabComplete offers
 * page numbers.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

/**
 * /ehelp — Full command reference.
 * Features:
 *  - Paginated (8 lines per page)
 *  - Keyword search: /ehelp <keyword> → jump to page containing keyword
 *  - Tab completion for page numbers
 */
public class HelpCommand implements CommandExecutor, TabCompleter {

    /**
     * Number of entries printed per page; both the page count in onCommand and the page lookup in
     * findPage divide by it.
     */
    private static final int PAGE_SIZE = 8;
    private final EventsEnhanced plugin;

    public HelpCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        List<String[]> entries = buildEntries(isAdmin(sender));
        int totalPages = totalPages(entries);

        // Parse arg: number → page, string → keyword search
        int page = 1;
        if (args.length > 0) {
            try {
                // A numeric argument is taken as given, even if it is out of range; "0", "-3" or
                // "99" are brought into range by the clamp below.
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                // Keyword search — find first page containing the term
                page = findPage(args[0], entries);
            }
        }
        // Clamps the page to 1..totalPages, so "/ehelp 99" with 5 pages shows page 5 and a search
        // with no match lands on page 1.
        page = Math.max(1, Math.min(page, totalPages));

        // Header
        Msg.send(sender, "&8" + Msg.repeat('─', 50));
        Msg.send(sender, "&6&l SMP Essentials CORE Help &8— &7Page " + page + "/" + totalPages);
        Msg.send(sender, "&8" + Msg.repeat('─', 50));

        // Zero-based slice bounds; for page 5 of 35 entries, start = 32 and end = min(40, 35) =
        // 35, so only three lines print.
        int start = (page - 1) * PAGE_SIZE;
        int end   = Math.min(start + PAGE_SIZE, entries.size());
        for (int i = start; i < end; i++) {
            String[] e = entries.get(i);
            Msg.send(sender, "&e" + e[0] + " &8— &7" + e[1]);
        }

        Msg.send(sender, "&8" + Msg.repeat('─', 50));
        // The hint about more pages appears only when there is more than one page.
        if (totalPages > 1) {
            Msg.send(sender, "&7Use &e/ehelp <page> &7to see more.");
        }
        return true;
    }

    /** Find the page number that first contains a match for the keyword. */
    private int findPage(String query, List<String[]> entries) {
        String q = query.toLowerCase();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i)[0].toLowerCase().contains(q)) {
                return (i / PAGE_SIZE) + 1;
            }
        }
        return 1;
    }

    private boolean isAdmin(CommandSender sender) {
        // Console and other senders that are not players rely only on the permission node; a
        // player's result is replaced below by the rank manager's check, so a player's permission
        // node has no effect here.
        boolean isAdmin = sender.hasPermission("ee.admin");
        if (sender instanceof Player player) {
            isAdmin = plugin.getRankManager().hasAdminAccess(player);
        }
        return isAdmin;
    }

    private static int totalPages(List<String[]> entries) {
        // The shared block holds 35 entries, which gives ceil(35/8) = 5 pages; with the 18 admin
        // entries there are 53, which gives 7 pages. Math.max keeps the count at least 1, although
        // the list is never empty.
        return Math.max(1, (int) Math.ceil((double) entries.size() / PAGE_SIZE));
    }

    /**
     * Builds a new list on every call, where each entry is {command text, description} and may
     * include colour codes. The order of entries sets which entries fall on which page and which
     * page findPage returns. Admin entries are marked by the text "[admin]" in the description,
     * and sendMenuHelp depends on that marker.
     */
    private List<String[]> buildEntries(boolean isAdmin) {
        ArrayList<String[]> e = new ArrayList<>();
        e.add(new String[]{"/menu",              "Open the main GUI hub"});
        e.add(new String[]{"/ehelp [page]",      "Show this help"});
        e.add(new String[]{"/hunt",              "Show Hunt Event status"});
        e.add(new String[]{"/hunt status",       "Detailed Hunt status"});
        e.add(new String[]{"/hunt gui",          "Open Hunt status GUI"});
        e.add(new String[]{"/crown",             "Show Crown Event status"});
        e.add(new String[]{"/crown status",      "Detailed Crown status"});
        e.add(new String[]{"/crown gui",         "Open Crown status GUI"});
        e.add(new String[]{"/crown holder",      "Show current crown holder"});
        e.add(new String[]{"/tpa <player>",      "Request to teleport to player"});
        e.add(new String[]{"/tpahere <player>",  "Request player to teleport to you"});
        e.add(new String[]{"/tpaccept",          "Accept a TPA request"});
        e.add(new String[]{"/tpdeny",            "Deny a TPA request"});
        e.add(new String[]{"/tpacancel",         "Cancel your outgoing request"});
        e.add(new String[]{"/tpalist",           "View pending TPA requests (GUI)"});
        e.add(new String[]{"/home [name]",       "Teleport to a home"});
        e.add(new String[]{"/sethome [name]",    "Save current location as home"});
        e.add(new String[]{"/delhome <name>",    "Delete a saved home"});
        e.add(new String[]{"/homes",             "Open home list GUI"});
        e.add(new String[]{"/spawn",             "Teleport to server spawn"});
        e.add(new String[]{"/rtp",               "Randomly teleport in the world"});
        e.add(new String[]{"/team",              "Open team GUI"});
        e.add(new String[]{"/team create <name>","Create a team"});
        e.add(new String[]{"/team invite <player>", "Invite a player to your team"});
        e.add(new String[]{"/team invite accept","Accept a team invite"});
        e.add(new String[]{"/team leave",        "Leave your team"});
        e.add(new String[]{"/team kick <player>","Kick a team member"});
        e.add(new String[]{"/team disband",      "Disband your team"});
        e.add(new String[]{"/team chat",         "Toggle team chat mode"});
        e.add(new String[]{"/team info [name]",  "Show team info"});
        e.add(new String[]{"/team list",         "List all teams"});
        e.add(new String[]{"/staff",             "Enter staff mode"});
        e.add(new String[]{"/reports",           "Review player reports"});
        e.add(new String[]{"/history <player>",  "View punishment history"});
        e.add(new String[]{"/punishclear <player>", "Clear punishment records"});

        if (isAdmin) {
            e.add(new String[]{"/ee reload",              "Reload all config &8[admin]"});
            e.add(new String[]{"/ee status",              "Plugin status overview &8[admin]"});
            e.add(new String[]{"/hunt start",             "Start Hunt Event &8[admin]"});
            e.add(new String[]{"/hunt stop",              "Stop Hunt Event &8[admin]"});
            e.add(new String[]{"/hunt set <k> <v>",       "Set hunt config value &8[admin]"});
            e.add(new String[]{"/crown start [player]",   "Start Crown Event &8[admin]"});
            e.add(new String[]{"/crown stop",             "Stop Crown Event &8[admin]"});
            e.add(new String[]{"/crown set <k> <v>",      "Set crown config value &8[admin]"});
            e.add(new String[]{"/crown setprize",         "Capture prize from held container &8[admin]"});
            e.add(new String[]{"/crown prizeinfo",        "Show prize info &8[admin]"});
            e.add(new String[]{"/crown clearprize",       "Clear item prize &8[admin]"});
            // This entry sits in the admin block but has no "[admin]" marker, so sendMenuHelp does
            // not treat it as a staff entry.
            e.add(new String[]{"/claim",                  "Claim your pending Crown prize"});
            e.add(new String[]{"/setspawn",               "Set server spawn &8[admin]"});
            e.add(new String[]{"/itemlimiter",            "Open item limiter GUI &8[admin]"});
            e.add(new String[]{"/itemlimiter netheritearmor <on|off>",  "Toggle netherite armor crafting &8[admin]"});
            e.add(new String[]{"/itemlimiter netheritetools <on|off>", "Toggle netherite tools crafting &8[admin]"});
            e.add(new String[]{"/potionlimiter list",      "List potion restrictions &8[admin]"});
            e.add(new String[]{"/potionlimiter enable/disable <potion>", "Toggle potion &8[admin]"});
        }
        return e;
    }

    /**
     * Prints the list without pages, filtered by mode. "member" hides the menu commands and staff
     * entries. "staff" shows staff entries that are not marked [admin], and only to staff. "admin"
     * shows everything to admins and nothing to others. Any other mode shows everything.
     */
    public void sendMenuHelp(CommandSender sender, String mode) {
        boolean staff = false;
        boolean admin = sender.hasPermission("ee.admin");
        if (sender instanceof Player player) {
            // Staff access can only be granted through a player's rank, so a sender that is not a
            // player gets an empty list in "staff" mode.
            staff = plugin.getRankManager().hasStaffAccess(player);
            admin = plugin.getRankManager().hasAdminAccess(player);
        }
        List<String[]> entries = buildEntries(admin);
        // Commands in this set are left out of "member" mode.
        HashSet<String> menuCommands = new HashSet<>(List.of(
                "/menu", "/hunt gui", "/crown gui", "/tpalist", "/homes", "/team", "/portal", "/rtp", "/itemlimiter", "/ehelp"
        ));
        Msg.send(sender, "&8" + Msg.repeat('─', 50));
        Msg.send(sender, "&6&l SMP Essentials CORE " + (mode.equals("staff") ? "Staff " : "") + "Help");
        Msg.send(sender, "&8" + Msg.repeat('─', 50));
        for (String[] entry : entries) {
            // An entry counts as a staff entry when its description is marked [admin], or when its
            // command is /staff or starts with one of the punishment-related prefixes; for
            // example, "/history <player>" and "/punishclear <player>" count as staff entries.
            boolean isStaffEntry = entry[1].contains("[admin]") || entry[0].equals("/staff") || entry[0].startsWith("/ban") || entry[0].startsWith("/mute") || entry[0].startsWith("/kick") || entry[0].startsWith("/warn") || entry[0].startsWith("/history") || entry[0].startsWith("/punish");
            // The mode is lowercased for this filter, but the header above and the admin note
            // below compare the mode string with its case unchanged.
            boolean show = switch (mode.toLowerCase()) {
                case "member" -> !menuCommands.contains(entry[0]) && !isStaffEntry;
                case "staff" -> staff && isStaffEntry && !entry[1].contains("[admin]");
                case "admin" -> admin;
                default -> true;
            };
            if (!show) {
                continue;
            }
            Msg.send(sender, "&e" + entry[0] + " &8— &7" + entry[1]);
        }
        if (mode.equals("admin") && admin) {
            Msg.send(sender, "&cAdmin-only: &7/ee reload, punishment management, and rank assignment.");
        }
        Msg.send(sender, "&8" + Msg.repeat('─', 50));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        ArrayList<String> completions = new ArrayList<>();
        if (args.length == 1) {
            ArrayList<String> candidates = new ArrayList<>();
            // Offers every page the sender has, counted as onCommand counts them, filtered by what
            // has been typed so far.
            int totalPages = totalPages(buildEntries(isAdmin(sender)));
            for (int i = 1; i <= totalPages; i++) candidates.add(String.valueOf(i));
            StringUtil.copyPartialMatches(args[0], candidates, completions);
        }
        return completions;
    }
}
