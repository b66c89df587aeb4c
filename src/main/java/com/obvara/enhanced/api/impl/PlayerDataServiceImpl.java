/*
 * Implements PlayerDataService as a thin pass-through to the plugin's stats manager, which is
 * fetched from the plugin again on every call rather than cached.
 */
package com.obvara.enhanced.api.impl;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.PlayerDataService;
import com.obvara.enhanced.managers.StatsManager;

import java.util.List;
import java.util.UUID;

public final class PlayerDataServiceImpl implements PlayerDataService {

    private final EventsEnhanced plugin;

    public PlayerDataServiceImpl(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    private StatsManager manager() {
        return plugin.getStatsManager();
    }

    @Override
    public int getKills(UUID uuid) {
        return manager().getKills(uuid);
    }

    @Override
    public int getDeaths(UUID uuid) {
        return manager().getDeaths(uuid);
    }

    @Override
    public int getEventWins(UUID uuid) {
        // The interface's event-win count maps to the manager's getWins.
        return manager().getWins(uuid);
    }

    @Override
    public long getPlaytimeSeconds(UUID uuid) {
        // Uses the manager's live playtime lookup, so the value comes from getLivePlaytime.
        return manager().getLivePlaytime(uuid);
    }

    @Override
    public List<StatsManager.LeaderboardEntry> getTopKills(int limit) {
        // The limit is passed through unchecked, so how a zero or negative limit behaves depends
        // on the manager; the same holds for the other leaderboard methods below.
        return manager().getTopKills(limit);
    }

    @Override
    public List<StatsManager.LeaderboardEntry> getTopDeaths(int limit) {
        return manager().getTopDeaths(limit);
    }

    @Override
    public List<StatsManager.LeaderboardEntry> getTopWins(int limit) {
        return manager().getTopWins(limit);
    }

    @Override
    public List<StatsManager.LeaderboardEntry> getTopPlaytime(int limit) {
        return manager().getTopPlaytime(limit);
    }
}
