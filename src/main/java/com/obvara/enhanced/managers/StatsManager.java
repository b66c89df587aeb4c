/*
 * Keeps per-player kills, deaths, event wins, playtime and last-seen name in a YAML leaderboard
 * file, plus cached leader entries under stats.top-*. Playtime is built up from in-memory session
 * start times. Join opens a session, each save folds the elapsed whole seconds into the stored
 * total and moves the window on by them, and quit folds in the remainder and closes the session.
 * Every stat change calls saveToDisk, which refreshes playtime and the cached leaders on the
 * calling thread and then writes asynchronously. Ranked lists are built on demand by scanning every
 * player key and sorting in descending order.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.OrderedSaves;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class StatsManager {

    private final EventsEnhanced plugin;
    private final File dataFile;
    /**
     * Replaced by loadData. All stat reads and writes go through this in-memory tree.
     */
    private YamlConfiguration data;
    /**
     * Start of each player's current uncounted playtime window, in epoch milliseconds. A missing
     * entry means no open session.
     */
    private final Map<UUID, Long> sessionStart = new ConcurrentHashMap<>();

    // Keeps an older snapshot written late from replacing a newer one on disk.
    private final OrderedSaves saves = new OrderedSaves();

    public StatsManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "leaderboard.yml");
        loadData();
    }

    /**
     * Creates the file and its folders on first run. If creation fails, the warning is logged and
     * loading continues with an empty tree.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create leaderboard.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Called from every stat mutator and from quit, so each kill, death or win recomputes the
     * leaders and schedules a full file write.
     */
    public void saveToDisk() {
        // Update playtime and top stats on the caller's thread, then write the
        // file asynchronously from text taken here, so the writer never reads the live tree.
        updatePlaytimeAndTopStats();
        String text = data.saveToString();
        saves.runAsync(plugin, () -> writeToDisk(text));
    }

    /**
     * Blocks the calling thread on file IO; {@link #saveToDisk()} persists
     * asynchronously.
     */
    public void saveToDiskSync() {
        updatePlaytimeAndTopStats();
        String text = data.saveToString();
        saves.runNow(() -> writeToDisk(text));
    }

    /**
     * Folds in live session playtime, rolls each open session forward (so a
     * later save doesn't double-count the same elapsed time), and recomputes
     * the cached "top-*" stat blocks from the current per-player data.
     */
    private void updatePlaytimeAndTopStats() {
        // Iterates over a copy so the replace calls below never touch the map being iterated.
        // Players with no online Player object are skipped and keep their old window until they
        // quit.
        for (Map.Entry<UUID, Long> entry : new HashMap<>(sessionStart).entrySet()) {
            Player p = Bukkit.getPlayer(entry.getKey());
            if (p != null && p.isOnline()) {
                // Counts whole seconds only. For example, 2,900 ms elapsed adds 2 s and the window
                // moves on by those 2 s, so the remaining 900 ms is carried into the next window.
                long elapsed = (System.currentTimeMillis() - entry.getValue()) / 1000;
                long current = data.getLong("players." + entry.getKey() + ".playtime_seconds", 0);
                data.set("players." + entry.getKey() + ".playtime_seconds", current + elapsed);
                data.set("players." + entry.getKey() + ".name", p.getName());
                sessionStart.replace(entry.getKey(), entry.getValue() + elapsed * 1000); // start a new session window
            }
        }
        // Runs after the playtime fold so the playtime leader reflects the totals just written.
        recomputeTopStats();
    }

    private void writeToDisk(String text) {
        try {
            java.nio.file.Files.writeString(dataFile.toPath(), text, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save leaderboard.yml", e);
        }
    }

    /**
     * Opens a session and records the name. Playtime totals stay untouched until a save or quit.
     */
    public void onPlayerJoin(Player p) {
        sessionStart.put(p.getUniqueId(), System.currentTimeMillis());
        data.set("players." + p.getUniqueId() + ".name", p.getName());
    }

    public void onPlayerQuit(Player p) {
        // remove both reads and closes the session. Null means no join was recorded, so nothing is
        // added and nothing is saved.
        Long start = sessionStart.remove(p.getUniqueId());
        if (start != null) {
            long elapsed = (System.currentTimeMillis() - start) / 1000;
            long current = data.getLong("players." + p.getUniqueId() + ".playtime_seconds", 0);
            data.set("players." + p.getUniqueId() + ".playtime_seconds", current + elapsed);
            data.set("players." + p.getUniqueId() + ".name", p.getName());
            saveToDisk();
        }
    }

    /**
     * Read, increment, write on the in-memory tree, then a full save. For example, 4 stored kills
     * become 5.
     */
    public void addKill(Player killer) {
        String path = "players." + killer.getUniqueId() + ".kills";
        data.set(path, data.getInt(path, 0) + 1);
        data.set("players." + killer.getUniqueId() + ".name", killer.getName());
        saveToDisk();
    }

    public void addDeath(Player victim) {
        String path = "players." + victim.getUniqueId() + ".deaths";
        data.set(path, data.getInt(path, 0) + 1);
        data.set("players." + victim.getUniqueId() + ".name", victim.getName());
        saveToDisk();
    }

    public void addEventWin(Player winner) {
        String path = "players." + winner.getUniqueId() + ".event_wins";
        data.set(path, data.getInt(path, 0) + 1);
        data.set("players." + winner.getUniqueId() + ".name", winner.getName());
        saveToDisk();
    }

    public int getKills(UUID uuid) { return data.getInt("players." + uuid + ".kills", 0); }
    public int getDeaths(UUID uuid) { return data.getInt("players." + uuid + ".deaths", 0); }
    public int getWins(UUID uuid) { return data.getInt("players." + uuid + ".event_wins", 0); }

    public long getPlaytime(UUID uuid) { return data.getLong("players." + uuid + ".playtime_seconds", 0); }

    /**
     * Stored total plus the open window, without changing stored data. For example, 3,600 s stored
     * and a session started 125 s ago gives 3,725.
     */
    public long getLivePlaytime(UUID uuid) {
        long base = getPlaytime(uuid);
        Long start = sessionStart.get(uuid);
        if (start == null) return base;
        return base + ((System.currentTimeMillis() - start) / 1000);
    }

    public String getTopKillsDisplay() { return topDisplay("top-kills"); }
    public String getTopDeathsDisplay() { return topDisplay("top-deaths"); }
    public String getTopWinsDisplay() { return topDisplay("top-wins"); }
    /**
     * Reads the leader cached by recomputeTopStats, so it reflects the last save rather than live
     * playtime.
     */
    public String getTopPlaytimeDisplay() {
        String name = data.getString("stats.top-playtime.name", "None");
        long secs = data.getLong("stats.top-playtime.value", 0);
        return name + " (" + formatPlaytime(secs) + ")";
    }

    /**
     * Returns "None (0)" until a leader has been computed.
     */
    private String topDisplay(String key) {
        String name = data.getString("stats." + key + ".name", "None");
        int val = data.getInt("stats." + key + ".value", 0);
        return name + " (" + val + ")";
    }

    /**
     * Each row holds name, kills, deaths, wins and formatted playtime. Keys are not checked as
     * UUIDs. Sorting parses the kills column back from text, highest first.
     */
    public List<String[]> getTopKillsList(int limit) {
        ConfigurationSection sec = data.getConfigurationSection("players");
        if (sec == null) return Collections.emptyList();
        List<String[]> rows = new ArrayList<>();
        for (String key : sec.getKeys(false)) {
            rows.add(new String[]{
                data.getString("players." + key + ".name", "Unknown"),
                String.valueOf(data.getInt("players." + key + ".kills", 0)),
                String.valueOf(data.getInt("players." + key + ".deaths", 0)),
                String.valueOf(data.getInt("players." + key + ".event_wins", 0)),
                formatPlaytime(data.getLong("players." + key + ".playtime_seconds", 0))
            });
        }
        rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        // When trimmed, a subList view of rows is returned. A limit at or above the row count
        // returns every row.
        return rows.size() > limit ? rows.subList(0, limit) : rows;
    }

    /**
     * One ranked row: the player's UUID, last recorded name and the stat value.
     */
    public record LeaderboardEntry(UUID uuid, String name, long value) {}

    public List<LeaderboardEntry> getTopKills(int limit) {
        return getTopEntries("kills", limit);
    }

    public List<LeaderboardEntry> getTopDeaths(int limit) {
        return getTopEntries("deaths", limit);
    }

    public List<LeaderboardEntry> getTopWins(int limit) {
        return getTopEntries("event_wins", limit);
    }

    /**
     * Unlike the other rankings, this uses live playtime, so online players' open sessions count
     * toward their position.
     */
    public List<LeaderboardEntry> getTopPlaytime(int limit) {
        ConfigurationSection sec = data.getConfigurationSection("players");
        if (sec == null) return Collections.emptyList();
        List<LeaderboardEntry> entries = new ArrayList<>();
        for (String key : sec.getKeys(false)) {
            try {
                // Keys that are not UUIDs are logged and skipped rather than failing the whole
                // list.
                UUID uuid = UUID.fromString(key);
                entries.add(new LeaderboardEntry(
                        uuid,
                        data.getString("players." + key + ".name", "Unknown"),
                        getLivePlaytime(uuid)));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping invalid player UUID in leaderboard.yml: " + key);
            }
        }
        entries.sort((a, b) -> Long.compare(b.value(), a.value()));
        // The trimmed result is copied into a new list instead of being returned as a view.
        return entries.size() > limit ? new ArrayList<>(entries.subList(0, limit)) : entries;
    }

    /**
     * Shared by the kills, deaths and wins rankings. The stat is read as a long, and missing
     * values rank as 0.
     */
    private List<LeaderboardEntry> getTopEntries(String stat, int limit) {
        ConfigurationSection sec = data.getConfigurationSection("players");
        if (sec == null) return Collections.emptyList();
        List<LeaderboardEntry> entries = new ArrayList<>();
        for (String key : sec.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                entries.add(new LeaderboardEntry(
                        uuid,
                        data.getString("players." + key + ".name", "Unknown"),
                        data.getLong("players." + key + "." + stat, 0)));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping invalid player UUID in leaderboard.yml: " + key);
            }
        }
        entries.sort((a, b) -> Long.compare(b.value(), a.value()));
        return entries.size() > limit ? new ArrayList<>(entries.subList(0, limit)) : entries;
    }

    /**
     * A single pass tracks a running maximum for each stat. Starting at -1 means the first player
     * becomes leader even when every value is zero. Strict > keeps the earliest key in the
     * section's order on ties.
     */
    private void recomputeTopStats() {
        ConfigurationSection sec = data.getConfigurationSection("players");
        if (sec == null) return;

        String topKillsUuid = null, topDeathsUuid = null, topWinsUuid = null, topTimeUuid = null;
        int topKills = -1, topDeaths = -1, topWins = -1;
        long topTime = -1;

        for (String key : sec.getKeys(false)) {
            int k = data.getInt("players." + key + ".kills", 0);
            int d = data.getInt("players." + key + ".deaths", 0);
            int w = data.getInt("players." + key + ".event_wins", 0);
            long t = data.getLong("players." + key + ".playtime_seconds", 0);
            if (k > topKills) { topKills = k; topKillsUuid = key; }
            if (d > topDeaths) { topDeaths = d; topDeathsUuid = key; }
            if (w > topWins) { topWins = w; topWinsUuid = key; }
            if (t > topTime)  { topTime = t; topTimeUuid = key; }
        }

        data.set("stats.top-kills.name", nameOf(topKillsUuid));
        // If the players section exists but has no keys, the -1 sentinel survives the loop and the
        // name stays None; max stores 0 instead.
        data.set("stats.top-kills.value", Math.max(topKills, 0));
        data.set("stats.top-deaths.name", nameOf(topDeathsUuid));
        data.set("stats.top-deaths.value", Math.max(topDeaths, 0));
        data.set("stats.top-wins.name", nameOf(topWinsUuid));
        data.set("stats.top-wins.value", Math.max(topWins, 0));
        data.set("stats.top-playtime.name", nameOf(topTimeUuid));
        data.set("stats.top-playtime.value", Math.max(topTime, 0L));
    }

    /**
     * Maps a leader key back to its stored name; null means no leader was found.
     */
    private String nameOf(String uuid) {
        if (uuid == null) return "None";
        return data.getString("players." + uuid + ".name", "Unknown");
    }

    /**
     * Truncates to whole minutes and shows hours only when there is at least one. For example,
     * 3,725 s gives "1h 2m" and 119 s gives "1m".
     */
    public static String formatPlaytime(long secs) {
        long h = secs / 3600;
        long m = (secs % 3600) / 60;
        if (h > 0) return h + "h " + m + "m";
        return m + "m";
    }
}
