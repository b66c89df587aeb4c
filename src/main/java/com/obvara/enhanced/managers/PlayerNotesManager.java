/*
 * Keeps free-text staff notes about players in notes.yml, as a list of strings under each player's
 * UUID. The whole file is loaded into memory at construction and rewritten after every change.
 * Each note is prefixed with a minute-precision timestamp and the staff name.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerNotesManager {

    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final EventsEnhanced plugin;
    private final File dataFile;
    private YamlConfiguration data;

    public PlayerNotesManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "notes.yml");
        loadData();
    }

    public void loadData() {
        // Creates an empty file and its folder on first use. A failure is only logged, and loading
        // then yields an empty config.
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create notes.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    /** Appends a note (stored as a List&lt;String&gt;) under the target's UUID. */
    public void addNote(UUID target, String staffName, String note) {
        String timestamp = LocalDateTime.now().format(FMT);
        // The list is copied before appending so a fresh list is written back.
        List<String> notes = new ArrayList<>(data.getStringList(target.toString()));
        notes.add("[" + timestamp + "] " + staffName + ": " + note);
        data.set(target.toString(), notes);
        saveToDisk();
    }

    /** Returns all notes for the given player. */
    public List<String> getNotes(UUID target) {
        // Returns a copy, so callers cannot alter the stored notes.
        return new ArrayList<>(data.getStringList(target.toString()));
    }

    /** Returns the number of notes for the given player. */
    public int getNoteCount(UUID target) {
        return data.getStringList(target.toString()).size();
    }

    public void clearNotes(UUID target) {
        // Setting null removes the UUID key entirely.
        data.set(target.toString(), null);
        saveToDisk();
    }

    private void saveToDisk() {
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save notes.yml", e);
        }
    }
}
