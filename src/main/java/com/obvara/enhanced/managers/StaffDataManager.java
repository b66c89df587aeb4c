/*
 * Persists per-staff toggles, plus one saved location and one saved inventory per staff UUID, in a
 * single YAML file in the plugin's data folder. The constructor loads the file into an in-memory
 * YamlConfiguration. Every getter and setter reads or writes only that in-memory tree, and nothing
 * reaches disk until saveToDisk or saveToDiskSync is called. Keys are laid out as
 * toggles.<uuid>.<name>, locations.<uuid> and inventories.<uuid>. Location and inventory are
 * stored as Base64 strings produced by SerializationUtil.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;
import com.obvara.enhanced.util.SerializationUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class StaffDataManager {

    private final EventsEnhanced plugin;
    private final File dataFile;
    /**
     * Replaced wholesale by loadData, so setter changes that were never saved are discarded by a
     * reload.
     */
    private YamlConfiguration data;

    public StaffDataManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "staffdata.yml");
        loadData();
    }

    /**
     * Creates an empty file and its parent folders on first run so a later save has a target. If
     * creation fails, only a warning is logged and the file is still loaded, giving an empty tree
     * whose getters return their defaults.
     */
    public void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.getParentFile().mkdirs();
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create staffdata.yml: " + e.getMessage());
            }
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * The tree is serialized to a string on the caller's thread before the task is scheduled. The
     * async write therefore works on a fixed snapshot, not on the live config that setters keep
     * changing.
     */
    public void saveToDisk() {
        String snapshot = data.saveToString();
        SchedulerBridge.runAsync(plugin, () -> saveSnapshot(snapshot));
    }

    /**
     * Same write as saveToDisk, but the caller blocks on the file IO.
     */
    public void saveToDiskSync() {
        saveSnapshot(data.saveToString());
    }

    /**
     * Parses the snapshot into a fresh YamlConfiguration and saves that, so the shared data object
     * is never touched off the calling thread. IO failures and parse failures are logged with
     * different messages and are never rethrown.
     */
    private void saveSnapshot(String snapshot) {
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.loadFromString(snapshot);
            yaml.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save staffdata.yml: " + e.getMessage());
        } catch (Exception e) {
            plugin.getLogger().warning("Could not serialize staffdata.yml: " + e.getMessage());
        }
    }

    // --- Settings ---
    public boolean isVanish(UUID uuid) { return data.getBoolean("toggles." + uuid + ".vanish", true); }
    /**
     * Vanish, fly, noclip, prefix and godmode all default to true for a UUID with no stored value.
     * A new staff member therefore gets every one of them until a setter writes false.
     */
    public void setVanish(UUID uuid, boolean val) { data.set("toggles." + uuid + ".vanish", val); }

    public boolean isFly(UUID uuid) { return data.getBoolean("toggles." + uuid + ".fly", true); }
    public void setFly(UUID uuid, boolean val) { data.set("toggles." + uuid + ".fly", val); }

    public boolean isNoClip(UUID uuid) { return data.getBoolean("toggles." + uuid + ".noclip", true); }
    public void setNoClip(UUID uuid, boolean val) { data.set("toggles." + uuid + ".noclip", val); }

    public boolean isPrefix(UUID uuid) { return data.getBoolean("toggles." + uuid + ".prefix", true); }
    public void setPrefix(UUID uuid, boolean val) { data.set("toggles." + uuid + ".prefix", val); }

    // Auto-OP defaults to off, so it is an explicit opt-in per staff member.
    public boolean isAutoOp(UUID uuid) { return data.getBoolean("toggles." + uuid + ".auto-op", false); }
    public void setAutoOp(UUID uuid, boolean val) { data.set("toggles." + uuid + ".auto-op", val); }

    public boolean isGodMode(UUID uuid) { return data.getBoolean("toggles." + uuid + ".godmode", true); }
    public void setGodMode(UUID uuid, boolean val) { data.set("toggles." + uuid + ".godmode", val); }

    /**
     * This stored default is also the fallback that isQuickManagerOn uses below.
     */
    public boolean isQmDefault(UUID uuid) { return data.getBoolean("toggles." + uuid + ".quickmanager_default", false); }
    public void setQmDefault(UUID uuid, boolean val) { data.set("toggles." + uuid + ".quickmanager_default", val); }

    /**
     * Auto-vanish during events and forced survival on exit both default to off until set.
     */
    public boolean isAutoVanishEvent(UUID uuid) { return data.getBoolean("toggles." + uuid + ".auto_vanish_events", false); }
    public void setAutoVanishEvent(UUID uuid, boolean val) { data.set("toggles." + uuid + ".auto_vanish_events", val); }

    public boolean isForceSurvivalOnExit(UUID uuid) { return data.getBoolean("toggles." + uuid + ".force_survival_on_exit", false); }
    public void setForceSurvivalOnExit(UUID uuid, boolean val) { data.set("toggles." + uuid + ".force_survival_on_exit", val); }

    // Per-staff save toggles, defaulting to the server config
    public boolean isSaveLocation(UUID uuid) { return data.getBoolean("toggles." + uuid + ".location_save", plugin.getConfig().getBoolean("server-controls.default-location-save", true)); }
    /**
     * isSaveLocation falls back to server-controls.default-location-save in the main config, or
     * true if that key is absent. The config is read on every call, so a config change applies to
     * anyone who never set their own toggle.
     */
    public void setSaveLocation(UUID uuid, boolean val) { data.set("toggles." + uuid + ".location_save", val); }

    /**
     * Falls back to server-controls.default-inventory-save, or false if that key is absent.
     */
    public boolean isSaveInventory(UUID uuid) { return data.getBoolean("toggles." + uuid + ".inventory_save", plugin.getConfig().getBoolean("server-controls.default-inventory-save", false)); }
    public void setSaveInventory(UUID uuid, boolean val) { data.set("toggles." + uuid + ".inventory_save", val); }

    /**
     * Two-level default: a stored quickmanager_active wins, otherwise the stored
     * quickmanager_default, otherwise false.
     */
    public boolean isQuickManagerOn(UUID uuid) { return data.getBoolean("toggles." + uuid + ".quickmanager_active", isQmDefault(uuid)); }
    public void setQuickManagerOn(UUID uuid, boolean val) { data.set("toggles." + uuid + ".quickmanager_active", val); }

    // --- Saved Data ---
    public void saveLocation(UUID uuid, Location loc) { data.set("locations." + uuid, SerializationUtil.locationToBase64(loc)); }
    /**
     * Reads back the Base64 string written by saveLocation. For a UUID that was never saved,
     * getString yields null, and that null is what gets passed to SerializationUtil.
     */
    public Location getSavedLocation(UUID uuid) { return SerializationUtil.locationFromBase64(data.getString("locations." + uuid)); }

    /**
     * Overwrites any earlier snapshot for the UUID, so only the latest saved inventory is kept.
     */
    public void saveInventory(UUID uuid, ItemStack[] contents) { data.set("inventories." + uuid, SerializationUtil.itemStackArrayToBase64(contents)); }
    /**
     * Decodes the array stored by saveInventory for the same UUID key.
     */
    public ItemStack[] getSavedInventory(UUID uuid) { return SerializationUtil.itemStackArrayFromBase64(data.getString("inventories." + uuid)); }
}
