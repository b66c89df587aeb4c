/*
 * Keeps player reports from /report in reports.yml, one section per report id. Resolving a report
 * closes it but keeps it on file; dismissing deletes it. The file is loaded at construction and
 * rewritten after every change.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class ReportManager {

    /**
     * Timestamps are stored as formatted text at minute precision and are never parsed back.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final EventsEnhanced plugin;
    private final File file;
    /** Insertion order is filing order, so open reports list oldest first. */
    private final Map<String, Report> reports = new LinkedHashMap<>();

    public ReportManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "reports.yml");
        load();
    }

    /**
     * Clearing the map first means reports removed from the file on disk do not survive a reload.
     */
    public synchronized void load() {
        reports.clear();
        ConfigurationSection root = YamlConfiguration.loadConfiguration(file).getConfigurationSection("reports");
        if (root == null) return;
        for (String id : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(id);
            if (s == null) continue;
            UUID targetUuid;
            // A missing or malformed target-uuid makes the entry skipped. The next saveData() then
            // drops it from the file, because saving writes only what is in memory.
            try { targetUuid = UUID.fromString(s.getString("target-uuid", "")); } catch (IllegalArgumentException e) { continue; }
            reports.put(id, new Report(id, s.getString("reporter", "?"), s.getString("target", "?"), targetUuid,
                    s.getString("reason", ""), s.getString("timestamp", ""), s.getBoolean("resolved", false)));
        }
    }

    /** Files a new open report and saves it. */
    public synchronized Report create(Player reporter, Player target, String reason) {
        // The id is the first 8 characters of a random UUID, and it becomes both the map key and
        // the YAML section name.
        String id = UUID.randomUUID().toString().substring(0, 8);
        Report report = new Report(id, reporter.getName(), target.getName(), target.getUniqueId(),
                reason, LocalDateTime.now().format(FMT), false);
        // The report is added to the map before the save, so saveData() writes it along with all
        // existing reports.
        reports.put(id, report);
        saveData();
        return report;
    }

    public synchronized List<Report> getOpenReports() {
        List<Report> open = new ArrayList<>();
        // The map keeps insertion order, so the list comes out oldest first.
        for (Report r : reports.values()) if (!r.resolved) open.add(r);
        return open;
    }

    /**
     * The count comes from building the full open list and taking its size.
     */
    public synchronized int getOpenCount() { return getOpenReports().size(); }

    public synchronized int getOpenCountFor(UUID target) {
        int count = 0;
        // Reports are matched by UUID rather than by stored name, so a target who changes name
        // keeps a single count.
        for (Report r : reports.values()) if (!r.resolved && r.targetUuid.equals(target)) count++;
        return count;
    }

    /** Closes the report; it stays on file as resolved. */
    public synchronized void resolve(String id) {
        Report r = reports.get(id);
        // An unknown id changes nothing and skips the save.
        if (r == null) return;
        r.resolved = true;
        saveData();
    }

    /** Deletes the report. */
    public synchronized void dismiss(String id) {
        // The file is written only when a report was actually removed.
        if (reports.remove(id) != null) saveData();
    }

    /**
     * The whole file is rebuilt from memory on every call, replacing what was on disk.
     */
    public synchronized void saveData() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Report r : reports.values()) {
            String path = "reports." + r.id;
            yaml.set(path + ".reporter", r.reporter);
            yaml.set(path + ".target", r.target);
            // The UUID is stored as a string, which load() parses back with UUID.fromString.
            yaml.set(path + ".target-uuid", r.targetUuid.toString());
            yaml.set(path + ".reason", r.reason);
            yaml.set(path + ".timestamp", r.timestamp);
            yaml.set(path + ".resolved", r.resolved);
        }
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save reports.yml: " + e.getMessage());
        }
    }

    /**
     * Every field is final except resolved, which changes only through resolve() while the
     * manager's lock is held.
     */
    public static final class Report {
        public final String id, reporter, target, reason, timestamp;
        public final UUID targetUuid;
        private boolean resolved;

        Report(String id, String reporter, String target, UUID targetUuid, String reason, String timestamp, boolean resolved) {
            this.id = id; this.reporter = reporter; this.target = target; this.targetUuid = targetUuid;
            this.reason = reason; this.timestamp = timestamp; this.resolved = resolved;
        }
    }
}
