/*
 * Serves PlaceholderAPI placeholders under the plugin's name in lowercase, answering each request
 * for the given player from the stats, team and economy managers. The parameter is lowercased too,
 * so KILLS and kills give the same value.
 */
package com.obvara.enhanced.hooks;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.models.Team;
import com.obvara.enhanced.util.Msg;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion, e.g. %eventsenhanced_kills%: kills, deaths, wins, playtime, team and
 * balance of the player.
 */
@SuppressWarnings("deprecation")
public class PlaceholderHook extends PlaceholderExpansion {

    private final EventsEnhanced plugin;

    public PlaceholderHook(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override public String getIdentifier() { return plugin.getName().toLowerCase(Locale.ROOT); }
    @Override public String getAuthor() { return String.join(", ", plugin.getDescription().getAuthors()); }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }
    // Kept across PlaceholderAPI reloads, since the plugin itself registers it.
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // With no player there is nothing to look up, so the placeholder prints as an empty
        // string.
        if (player == null) return "";
        UUID uuid = player.getUniqueId();
        // Looked up on every request, though only the team case reads it.
        Team team = plugin.getTeamManager().getTeamOf(uuid);
        // An unknown name gives null, so PlaceholderAPI leaves the placeholder as typed.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "kills" -> String.valueOf(plugin.getStatsManager().getKills(uuid));
            case "deaths" -> String.valueOf(plugin.getStatsManager().getDeaths(uuid));
            case "wins" -> String.valueOf(plugin.getStatsManager().getWins(uuid));
            // Live playtime is formatted into readable text by Msg.formatTimeHuman.
            case "playtime" -> Msg.formatTimeHuman(plugin.getStatsManager().getLivePlaytime(uuid));
            // A player without a team gets an empty string, not null, so the placeholder
            // disappears instead of staying as typed.
            case "team" -> team == null ? "" : Msg.c(team.getColoredName());
            case "balance" -> plugin.getEconomyManager().format(plugin.getEconomyManager().getBalance(player));
            default -> null;
        };
    }
}
