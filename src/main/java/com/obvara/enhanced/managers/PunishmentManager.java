/*
 * Keeps each player's punishment records in memory, loads them from punishments.yml in the plugin
 * data folder and writes them back there, and answers questions about active bans, mutes and
 * warnings. load rebuilds the map from YAML and then runs expireActive. Every method that changes
 * data calls saveData, which copies the map under the instance lock and writes the copy from an
 * async task. Records are immutable, so a change of state replaces a list element with its
 * inactive copy. A player's list is appended in call order, and getActive relies on that order
 * when it scans for the newest match.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.event.PlayerPunishedEvent;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Persistent punishment history in punishments.yml.
 */
public class PunishmentManager {
    /**
     * Type names also give the YAML list keys: the name is lowercased and "s" is added, so TEMPBAN
     * records are stored under "tempbans".
     */
    public enum Type { BAN, TEMPBAN, MUTE, TEMPMUTE, KICK, WARN }
    /**
     * expires is epoch milliseconds, and any negative value means the record never expires. With
     * -1 the record is permanent, while a value equal to the current time already counts as
     * expired. active is only the stored flag; isActive also requires that the record has not
     * expired.
     */
    public record PunishmentRecord(Type type, String reason, String actor, String actorUuid, long created, long expires, boolean active) {
        public boolean isExpired() { return expires >= 0 && expires <= System.currentTimeMillis(); }
        /**
         * Records cannot be changed, so deactivating one means replacing its list element with
         * this copy.
         */
        public PunishmentRecord inactive() { return new PunishmentRecord(type, reason, actor, actorUuid, created, expires, false); }
    }

    /**
     * Pairs a record with its player's UUID, because the record does not hold it.
     */
    public record PunishmentEntry(UUID uuid, PunishmentRecord record) {}

    private final EventsEnhanced plugin;
    private final File dataFile;
    /**
     * Keyed by player UUID. The inner ArrayLists are changed in place by the synchronized methods.
     */
    private final Map<UUID, List<PunishmentRecord>> history = new ConcurrentHashMap<>();

    public PunishmentManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "punishments.yml");
    }

    public void load() {
        // On first run this creates an empty file, so loadConfiguration reads an empty document. A
        // creation failure is only logged, and loading goes on with no data.
        if (!dataFile.exists()) {
            try { dataFile.getParentFile().mkdirs(); dataFile.createNewFile(); }
            catch (IOException ex) { plugin.getLogger().warning("Could not create punishments.yml: " + ex.getMessage()); }
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        // The map is cleared so that a reload drops players who are no longer in the file.
        history.clear();
        for (String key : yaml.getKeys(false)) {
            UUID uuid;
            // Top-level keys must be UUID strings; any other key is logged and skipped.
            try { uuid = UUID.fromString(key); } catch (IllegalArgumentException ex) { plugin.getLogger().warning("Skipping invalid punishment UUID: " + key); continue; }
            List<PunishmentRecord> records = new ArrayList<>();
            ConfigurationSection section = yaml.getConfigurationSection(key);
            if (section == null) continue;
            // Each type is read from its own list, so the records are grouped by type in
            // declaration order until the sort below.
            for (Type type : Type.values()) {
                // Map keys returned by getMapList may be any object, so they are copied into a map
                // with String keys before lookup.
                for (Map<?, ?> raw : section.getMapList(type.name().toLowerCase() + "s")) {
                    Map<String, Object> values = new HashMap<>();
                    raw.forEach((k, v) -> values.put(String.valueOf(k), v));
                    try {
                        // Missing fields fall back to defaults: the type of the list being read,
                        // "No reason provided", "Console" and "CONSOLE", created 0, expires -1
                        // (permanent) and active true. An unknown type name makes valueOf throw,
                        // and only that one record is skipped with a warning.
                        records.add(new PunishmentRecord(Type.valueOf(String.valueOf(values.getOrDefault("type", type.name()))),
                            String.valueOf(values.getOrDefault("reason", "No reason provided")),
                            String.valueOf(values.getOrDefault("actor", "Console")),
                            String.valueOf(values.getOrDefault("actorUuid", "CONSOLE")),
                            number(values.get("created"), 0L), number(values.get("expires"), -1L), Boolean.parseBoolean(String.valueOf(values.getOrDefault("active", true)))));
                    } catch (Exception ex) { plugin.getLogger().warning("Skipping corrupt punishment record for " + uuid); }
                }
            }
            // Back in creation order, which getActive and removeLatestWarning rely on; the sort is
            // stable, so records with equal times keep their order.
            records.sort(Comparator.comparingLong(PunishmentRecord::created));
            // A player with no readable records gets no map entry.
            if (!records.isEmpty()) history.put(uuid, records);
        }
        // Records that expired while the data sat on disk are marked inactive here, and saved back
        // if any changed.
        expireActive();
    }

    /**
     * Accepts both YAML numbers and numeric strings: "1700" gives 1700, while "abc" or null gives
     * the fallback.
     */
    private static long number(Object value, long fallback) {
        if (value instanceof Number n) return n.longValue();
        try { return value == null ? fallback : Long.parseLong(String.valueOf(value)); } catch (NumberFormatException ex) { return fallback; }
    }

    public synchronized void saveData() {
        // The snapshot is taken on the calling thread while the lock is held. The async write then
        // works on a fixed copy while later changes go on.
        Map<UUID, List<PunishmentRecord>> snapshot = snapshot();
        SchedulerBridge.runAsync(plugin, () -> write(snapshot));
    }
    /**
     * Same as saveData, but the file is written before the method returns.
     */
    public synchronized void saveDataSync() { write(snapshot()); }

    private synchronized Map<UUID, List<PunishmentRecord>> snapshot() {
        Map<UUID, List<PunishmentRecord>> copy = new HashMap<>();
        // Each list is copied so the writer never iterates a list that add, clear or deactivate
        // may change.
        history.forEach((uuid, records) -> copy.put(uuid, new ArrayList<>(records)));
        return copy;
    }

    private void write(Map<UUID, List<PunishmentRecord>> snapshot) {
        // A new YamlConfiguration means the file is rewritten in full, so players missing from the
        // snapshot vanish from it.
        YamlConfiguration yaml = new YamlConfiguration();
        snapshot.forEach((uuid, records) -> {
            // The EnumMap groups records by type in declaration order, matching the per-type lists
            // that load reads.
            Map<Type, List<PunishmentRecord>> grouped = new EnumMap<>(Type.class);
            records.forEach(record -> grouped.computeIfAbsent(record.type(), ignored -> new ArrayList<>()).add(record));
            grouped.forEach((type, values) -> {
                List<Map<String, Object>> serialized = new ArrayList<>();
                for (PunishmentRecord record : values) {
                    Map<String, Object> value = new HashMap<>();
                    value.put("type", record.type().name());
                    value.put("reason", record.reason());
                    value.put("actor", record.actor());
                    value.put("actorUuid", record.actorUuid());
                    value.put("created", record.created());
                    value.put("expires", record.expires());
                    // Records that have expired by the time of writing are stored as inactive,
                    // even if their in-memory flag is still true.
                    value.put("active", record.active() && !record.isExpired());
                    serialized.add(value);
                }
                // The path takes the form "<uuid>.bans". grouped only holds types that have
                // records, so empty lists are never written.
                yaml.set(uuid + "." + type.name().toLowerCase() + "s", serialized);
            });
        });
        try { yaml.save(dataFile); }
        catch (IOException ex) { plugin.getLogger().severe("Failed to save punishments.yml: " + ex.getMessage()); }
    }

    public synchronized PunishmentRecord add(UUID uuid, Type type, String reason, String actor, String actorUuid, long expires) {
        // created is the current time. expires is passed through as an absolute epoch-millisecond
        // value, or a negative value for a permanent record.
        PunishmentRecord record = new PunishmentRecord(type, reason, actor, actorUuid, System.currentTimeMillis(), expires, true);
        history.computeIfAbsent(uuid, ignored -> new ArrayList<>()).add(record);
        // The save is scheduled before PlayerPunishedEvent fires, so listeners already find the
        // record in history.
        saveData();
        Bukkit.getPluginManager().callEvent(new PlayerPunishedEvent(uuid, record));
        return record;
    }

    public PunishmentRecord add(UUID uuid, Type type, String reason, Player actor, long expires) {
        return add(uuid, type, reason, actor.getName(), actor.getUniqueId().toString(), expires);
    }

    public PunishmentRecord add(UUID uuid, Type type, String reason, CommandSender actor, long expires) {
        if (actor instanceof Player player) return add(uuid, type, reason, player, expires);
        // Senders that are not players get the "CONSOLE" actor UUID, the same value load uses as
        // its default.
        return add(uuid, type, reason, actor.getName(), "CONSOLE", expires);
    }

    public synchronized boolean isActive(PunishmentRecord record) { return record.active() && !record.isExpired(); }

    /**
     * Scans from the end of the list, so the most recently added matching record wins. Returns
     * null if nothing matches or the player has no records.
     */
    public synchronized PunishmentRecord getActive(UUID uuid, Type... types) {
        List<Type> wanted = List.of(types);
        List<PunishmentRecord> records = history.getOrDefault(uuid, List.of());
        for (int i = records.size() - 1; i >= 0; i--) {
            PunishmentRecord record = records.get(i);
            if (wanted.contains(record.type()) && isActive(record)) return record;
        }
        return null;
    }

    public PunishmentRecord getActiveBan(UUID uuid) { return getActive(uuid, Type.BAN, Type.TEMPBAN); }
    public PunishmentRecord getActiveMute(UUID uuid) { return getActive(uuid, Type.MUTE, Type.TEMPMUTE); }
    /** Returns every record of the player, newest first. */
    public synchronized List<PunishmentRecord> getHistory(UUID uuid) {
        List<PunishmentRecord> records = new ArrayList<>(history.getOrDefault(uuid, List.of()));
        // Sorts by created, newest first. List.sort is stable, so records with equal times keep
        // their list order.
        records.sort(Comparator.comparingLong(PunishmentRecord::created).reversed());
        return records;
    }

    public List<PunishmentRecord> getActiveBans() { return activeOf(r -> r.type() == Type.BAN || r.type() == Type.TEMPBAN); }
    public List<PunishmentRecord> getActiveMutes() { return activeOf(r -> r.type() == Type.MUTE || r.type() == Type.TEMPMUTE); }
    public List<PunishmentEntry> getActiveBanEntries() { return activeEntries(r -> r.type() == Type.BAN || r.type() == Type.TEMPBAN); }
    public List<PunishmentEntry> getActiveMuteEntries() { return activeEntries(r -> r.type() == Type.MUTE || r.type() == Type.TEMPMUTE); }
    /**
     * Records of the given type go through activeEntries. KICK records skip the active check
     * there, so every kick is returned, while for other types only records still in force are
     * returned.
     */
    public List<PunishmentEntry> getRecentEntries(Type type) { return activeEntries(record -> record.type() == type); }

    /** All records of the given type, active or not, newest first. */
    public List<PunishmentRecord> getRecent(Type type) {
        List<PunishmentRecord> records = new ArrayList<>();
        // Every player's records of this type are collected, whether active or not.
        history.forEach((uuid, values) -> values.stream().filter(r -> r.type() == type).forEach(record -> records.add(recordFor(uuid, record))));
        records.sort(Comparator.comparingLong(PunishmentRecord::created).reversed());
        return records;
    }

    private PunishmentRecord recordFor(UUID ignored, PunishmentRecord record) { return record; }

    private List<PunishmentRecord> activeOf(Predicate<PunishmentRecord> filter) {
        List<PunishmentRecord> records = new ArrayList<>();
        history.values().forEach(values -> values.stream().filter(this::isActive).filter(filter).forEach(records::add));
        records.sort(Comparator.comparingLong(PunishmentRecord::created).reversed());
        return records;
    }

    private List<PunishmentEntry> activeEntries(Predicate<PunishmentRecord> filter) {
        List<PunishmentEntry> records = new ArrayList<>();
        // The first filter passes records that do not match, kicks, and active records. The second
        // filter then keeps only matching records, so the result is matching records that are
        // either kicks or in force.
        history.forEach((uuid, values) -> values.stream()
            .filter(record -> !filter.test(record) || record.type() == Type.KICK || isActive(record))
            .filter(filter)
            .forEach(record -> records.add(new PunishmentEntry(uuid, record))));
        records.sort(Comparator.<PunishmentEntry>comparingLong(entry -> entry.record().created()).reversed());
        return records;
    }

    /**
     * Deactivates every in-force BAN and TEMPBAN record of the player, not only the latest.
     */
    public synchronized boolean unban(UUID uuid) { return deactivate(uuid, record -> record.type() == Type.BAN || record.type() == Type.TEMPBAN); }
    public synchronized boolean unmute(UUID uuid) { return deactivate(uuid, record -> record.type() == Type.MUTE || record.type() == Type.TEMPMUTE); }
    public synchronized boolean removeLatestWarning(UUID uuid) {
        List<PunishmentRecord> records = history.get(uuid);
        if (records == null) return false;
        // Removes the most recently added WARN entry from the list, active or not, rather than
        // deactivating it.
        for (int i = records.size() - 1; i >= 0; i--) if (records.get(i).type() == Type.WARN) { records.remove(i); saveData(); return true; }
        return false;
    }
    public synchronized int clear(UUID uuid, Type type) {
        List<PunishmentRecord> records = history.get(uuid);
        if (records == null) return 0;
        int before = records.size();
        // A null type removes all of the player's records.
        if (type == null) records.clear(); else records.removeIf(record -> record.type() == type);
        // Empty lists are dropped, so the map never holds an empty entry; load never creates one
        // either.
        if (records.isEmpty()) history.remove(uuid);
        if (before != records.size()) saveData();
        // Returns how many records were removed. With five records of which two are WARN,
        // clear(uuid, WARN) returns 2.
        return before - records.size();
    }

    /**
     * Only the synchronized callers unban and unmute use this. It saves once if anything changed
     * and returns whether any record was deactivated.
     */
    private boolean deactivate(UUID uuid, Predicate<PunishmentRecord> filter) {
        List<PunishmentRecord> records = history.get(uuid);
        if (records == null) return false;
        boolean changed = false;
        for (int i = 0; i < records.size(); i++) {
            PunishmentRecord record = records.get(i);
            if (isActive(record) && filter.test(record)) { records.set(i, record.inactive()); changed = true; }
        }
        if (changed) saveData();
        return changed;
    }

    /**
     * isActive already treats expired records as inactive, so this mainly brings the stored flag
     * into line with that and saves if any flag changed.
     */
    public synchronized void expireActive() {
        boolean changed = false;
        for (Map.Entry<UUID, List<PunishmentRecord>> entry : history.entrySet()) {
            List<PunishmentRecord> records = entry.getValue();
            for (int i = 0; i < records.size(); i++) {
                PunishmentRecord record = records.get(i);
                if (record.active() && record.isExpired()) { records.set(i, record.inactive()); changed = true; }
            }
        }
        if (changed) saveData();
    }

    /**
     * Counts WARN records that are still in force, using the copy returned by getHistory.
     */
    public int activeWarnings(UUID uuid) { return (int) getHistory(uuid).stream().filter(record -> record.type() == Type.WARN && isActive(record)).count(); }

    /**
     * Auto-escalation is on unless punishments.warnings.auto-escalate is false. Each child of the
     * thresholds section has count, action and duration-hours. An entry takes part only if its
     * action is TEMPBAN (in any case) and the player's active warning count is at least its count;
     * a missing count defaults to Integer.MAX_VALUE, so such an entry never matches. Of the
     * matching entries, the one with the highest count gives a single new TEMPBAN record, which is
     * returned, or null if none matched.
     */
    public PunishmentRecord autoEscalate(UUID uuid, CommandSender actor) {
        if (!plugin.getConfig().getBoolean("punishments.warnings.auto-escalate", true)) return null;
        ConfigurationSection thresholds = plugin.getConfig().getConfigurationSection("punishments.warnings.thresholds");
        if (thresholds == null) return null;
        int selectedThreshold = Integer.MIN_VALUE;
        long selectedHours = 0L;
        int count = activeWarnings(uuid);
        for (String key : thresholds.getKeys(false)) {
            int threshold = thresholds.getInt(key + ".count", Integer.MAX_VALUE);
            if (count < threshold || !"TEMPBAN".equalsIgnoreCase(thresholds.getString(key + ".action", ""))) continue;
            // The duration defaults to 24 hours. For example, 3 hours gives an expiry of now plus
            // 10,800,000 ms.
            long hours = thresholds.getLong(key + ".duration-hours", 24L);
            if (threshold > selectedThreshold) { selectedThreshold = threshold; selectedHours = hours; }
        }
        return selectedThreshold == Integer.MIN_VALUE ? null : add(uuid, Type.TEMPBAN, "Automatic escalation after " + count + " warnings", actor, System.currentTimeMillis() + selectedHours * 3_600_000L);
    }

    public String displayName(UUID uuid) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
        // Falls back to the first 8 characters of the UUID when the server has no name for the
        // player.
        return player.getName() == null ? uuid.toString().substring(0, 8) : player.getName();
    }

    public static String render(String template, String reason, String expires) {
        // The {reason} and {expires} placeholders are replaced before the text goes to Msg.c. For
        // example, "Banned: {reason}" with "spam" becomes "Banned: spam".
        return Msg.c(template.replace("{reason}", reason).replace("{expires}", expires));
    }
}
