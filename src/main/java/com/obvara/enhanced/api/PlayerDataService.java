package com.obvara.enhanced.api;

import com.obvara.enhanced.managers.StatsManager;

import java.util.List;
import java.util.UUID;

/**
 * Exposes this plugin's player stats/leaderboard data to other plugins.
 * <p>Example:
 * <pre>{@code
 * PlayerDataService data = SmpEssentialsApi.playerData().orElseThrow();
 *
 * UUID uuid = player.getUniqueId();
 * int kills = data.getKills(uuid);
 * int deaths = data.getDeaths(uuid);
 * long playtime = data.getPlaytimeSeconds(uuid);
 *
 * List<StatsManager.LeaderboardEntry> topKills = data.getTopKills(10);
 *
 * player.sendMessage("Kills: " + kills);
 * player.sendMessage("Deaths: " + deaths);
 * player.sendMessage("Playtime: " + playtime + " seconds");
 * }</pre>
 */
public interface PlayerDataService {

    /**
     * Kill count for the player as reported by the stats manager; callers should not assume
     * anything about players it has never seen.
     */
    int getKills(UUID uuid);

    /**
     * Death count for the player as reported by the stats manager.
     */
    int getDeaths(UUID uuid);

    /**
     * Event wins for the player, read from the stats manager's win counter.
     */
    int getEventWins(UUID uuid);

    /**
     * Playtime in seconds, as reported live by the stats manager.
     */
    long getPlaytimeSeconds(UUID uuid);

    // Top players by kills, at most limit entries.
    List<StatsManager.LeaderboardEntry> getTopKills(int limit);

    // Top players by deaths, at most limit entries.
    List<StatsManager.LeaderboardEntry> getTopDeaths(int limit);

    // Top players by event wins, at most limit entries.
    List<StatsManager.LeaderboardEntry> getTopWins(int limit);

    // Top players by playtime, at most limit entries.
    List<StatsManager.LeaderboardEntry> getTopPlaytime(int limit);
}
