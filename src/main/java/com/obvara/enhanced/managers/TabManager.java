/*
 * Builds each online player's tab-list header and footer from templates in the plugin config and
 * refreshes them on a repeating timer. startUpdater() schedules updateAllPlayers(), which calls
 * updatePlayer() for each online player. updatePlayer() expands {placeholder} tokens through
 * replace(), which gets its colours from pingColor() and worldColor() and its world label from
 * formattedWorld(). Every lookup goes through value(), so config edits take effect on the next
 * refresh without a restart. The only state is the handle of the timer task.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class TabManager {
    private final EventsEnhanced plugin;
    private SchedulerBridge.Task updateTask;

    public TabManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void startUpdater() {
        stopUpdater();
        if (!isEnabled()) {
            return;
        }
        long interval = Math.max(1L, plugin.getConfig().getLong("tab.tablist.update-interval", 20L));
        // The first refresh runs after 20 ticks, and the interval is clamped to at least 1 tick,
        // so 0 or a negative setting still gives one refresh per tick.
        updateTask = SchedulerBridge.runGlobalTimer(plugin, this::updateAllPlayers, 20L, interval);
        plugin.getLogger().info("Tab updater started with interval: " + interval + " ticks");
    }

    public void stopUpdater() {
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
    }

    public void reload() {
        stopUpdater();
        startUpdater();
        // The refresh runs right away instead of waiting for the first timer tick. If the tab list
        // was turned off, it returns early and players keep the last header and footer that were
        // sent.
        updateAllPlayers();
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("tab.settings.enabled", true);
    }

    public void updateAllPlayers() {
        if (!isEnabled()) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                updatePlayer(player);
            } catch (Exception ex) {
                plugin.getLogger().warning("[Tab] Failed to refresh " + player.getName() + ": " + ex.getMessage());
            }
        }
    }

    public void updatePlayer(Player player) {
        if (!isEnabled() || player == null || !player.isOnline()) {
            return;
        }
        // A negative ping is clamped to 0 before it is shown and coloured.
        int ping = Math.max(0, player.getPing());
        String worldName = player.getWorld().getName();

        String coords = "";
        if (plugin.getConfig().getBoolean("tab.settings.show-coordinates", true)) {
            // The coordinates line goes through replace() first, so tokens such as {x} inside it
            // are filled before it is put into {coords_line}.
            coords = replace(plugin.getConfig().getString("tab.format.coordinates-line", ""), player, ping, worldName);
        }

        String links = "";
        String text = value("tab.colors.text", "&7");
        String unified = value("tab.settings.unified-color", "&b");
        // The ".url" key is tried first, with a plain "tab.links.discord" string as the fallback,
        // so both config layouts work.
        String discord = value("tab.links.discord.url", value("tab.links.discord", ""));
        String shop = value("tab.links.shop.url", value("tab.links.shop", ""));
        if (plugin.getConfig().getBoolean("tab.links.discord.enabled", true) && !discord.isBlank()) {
            links += text + "🔗 Discord: " + unified + discord + "\n";
        }
        if (plugin.getConfig().getBoolean("tab.links.shop.enabled", true) && !shop.isBlank()) {
            links += text + "🛒 Shop: " + unified + shop + "\n";
        }

        String header = value("tab.format.header",
                "\n{unified_color}&l{server_name}\n{text_color}\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n{text_color}Ping: {ping_color}{ping}ms {text_color}| &f{player}\n{coords_line}");
        String footer = value("tab.format.footer",
                "\n{text_color}Players: {unified_color}{online}{text_color} | {world_color}{world}\n{text_color}\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n{links_line}");

        // {coords_line} and {links_line} are replaced after the main placeholders, so any
        // placeholder text that appears in the links line is left as it is.
        header = replace(header, player, ping, worldName)
                .replace("{coords_line}", coords)
                .replace("{links_line}", links);
        footer = replace(footer, player, ping, worldName)
                .replace("{coords_line}", coords)
                .replace("{links_line}", links);

        player.setPlayerListHeader(Msg.c(header));
        player.setPlayerListFooter(Msg.c(footer));
    }

    private String replace(String template, Player player, int ping, String worldName) {
        String world = formattedWorld(worldName);
        // A null template becomes an empty string. All tokens are replaced in a fixed order, and
        // every occurrence of each token is replaced.
        return (template == null ? "" : template)
                .replace("{server_name}", value("tab.server.name", "Your server"))
                .replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("{player}", player.getName())
                .replace("{ping}", String.valueOf(ping))
                .replace("{ping_color}", pingColor(ping))
                .replace("{world}", world)
                .replace("{world_color}", worldColor(worldName))
                .replace("{unified_color}", value("tab.settings.unified-color", "&b"))
                .replace("{text_color}", value("tab.colors.text", "&7"))
                .replace("{x}", String.valueOf(player.getLocation().getBlockX()))
                .replace("{y}", String.valueOf(player.getLocation().getBlockY()))
                .replace("{z}", String.valueOf(player.getLocation().getBlockZ()))
                .replace("{discord}", value("tab.links.discord.url", value("tab.links.discord", "")))
                .replace("{shop}", value("tab.links.shop.url", value("tab.links.shop", "")));
    }

    private String pingColor(int ping) {
        List<Map<?, ?>> entries = plugin.getConfig().getMapList("tab.colors.ping");
        // first configured entry whose "max" covers the ping wins
        for (Map<?, ?> entry : entries) {
            try {
                // An entry with no "max" value becomes the string "null", which throws
                // NumberFormatException, so that entry is skipped. For example, with entries max
                // 50 and max 150, a ping of 120 gets the second entry's colour.
                if (ping <= Integer.parseInt(String.valueOf(entry.get("max")))) {
                    return String.valueOf(entry.get("color"));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // Used only when no configured entry matches. For example, a ping of 99 gives &a, 150
        // gives &e and 250 gives &c.
        return ping < 100 ? "&a" : ping < 200 ? "&e" : "&c";
    }

    private String worldColor(String worldName) {
        String lower = worldName.toLowerCase(Locale.ROOT);
        if (lower.equals("world") || lower.equals("overworld")) {
            return value("tab.colors.worlds.overworld", "&a");
        }
        // The nether check comes before the end check, so a name that contains both words gets the
        // nether colour. For example, "world_nether" gives &c.
        if (lower.contains("nether")) {
            return value("tab.colors.worlds.nether", "&c");
        }
        if (lower.contains("end")) {
            return value("tab.colors.worlds.the_end", "&5");
        }
        return value("tab.colors.worlds.default", "&7");
    }

    private String formattedWorld(String worldName) {
        String lower = worldName.toLowerCase(Locale.ROOT);
        if (lower.equals("world") || lower.equals("overworld")) {
            return "overworld";
        }
        if (lower.contains("nether")) {
            return "nether";
        }
        if (lower.contains("end")) {
            return "the_end";
        }
        // A name that matches no group is returned with its original case.
        return worldName;
    }

    private String value(String path, String fallback) {
        return plugin.getConfig().getString(path, fallback);
    }
}
