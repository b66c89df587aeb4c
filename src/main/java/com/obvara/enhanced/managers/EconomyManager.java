package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.OrderedSaves;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Optional plugin-internal economy, enabled via {@code economy.enabled} in config.
 * If disabled, player-to-player payments are refused.
 */
public class EconomyManager {

    /**
     * Balances live in memory and reach disk only through saveData() or saveDataSync().
     */
    private final EventsEnhanced plugin;
    private final Map<UUID, Double> balances = new HashMap<>();
    private File dataFile;

    /**
     * Constructs the manager. Call {@link #load()} to read persisted balances.
     */
    public EconomyManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /**
     * Resolves the storage file ({@code economy.yml}) and loads existing
     * balances from disk.
     */
    public void load() {
        dataFile = new File(plugin.getDataFolder(), "economy.yml");
        loadData();
    }

    private void loadData() {
        // With no file yet, any balances already in memory are kept.
        if (!dataFile.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile);
        balances.clear();
        for (String key : yml.getKeys(false)) {
            // A key that is not a valid UUID is skipped with a warning rather than aborting the
            // load.
            try   { balances.put(UUID.fromString(key), yml.getDouble(key)); }
            catch (Exception ignored) { plugin.getLogger().warning("Skipping corrupt economy entry: " + key); }
        }
    }

    // Keeps an older snapshot written late from replacing a newer one on disk.
    private final OrderedSaves saves = new OrderedSaves();

    /** Async snapshot write. Copies balances on the calling thread, writes off it. */
    public void saveData() {
        // Snapshot balances before handing off (map is not thread-safe)
        Map<UUID, Double> snapshot = new HashMap<>(balances);
        // The snapshot is taken on the calling thread, so the async write never reads the live
        // map.
        saves.runAsync(plugin, () -> writeToDisk(snapshot));
    }

    /** Synchronous save. */
    public void saveDataSync() {
        saves.runNow(() -> writeToDisk(new HashMap<>(balances)));
    }

    private void writeToDisk(Map<UUID, Double> snapshot) {
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<UUID, Double> e : snapshot.entrySet()) {
            yml.set(e.getKey().toString(), e.getValue());
        }
        // A failed save is logged only; the in-memory balances are not rolled back.
        try   { yml.save(dataFile); }
        catch (IOException ex) { plugin.getLogger().log(Level.SEVERE, "Failed to save economy", ex); }
    }

    // API

    /**
     * @return {@code true} when {@code economy.enabled} is true in config
     */
    private boolean enabled() { return plugin.getConfig().getBoolean("economy.enabled", false); }

    private double startingBalance() { return plugin.getConfig().getDouble("economy.starting-balance", 0); }
    /**
     * @return configured currency symbol prefix (e.g. "$")
     */
    public String currencySymbol()   { return plugin.getConfig().getString("economy.currency-symbol", "$"); }

    /**
     * Returns the player's balance, materialising the starting balance entry
     * on first query. Stable across calls.
     */
    public double getBalance(OfflinePlayer player) {
        // The first query stores the starting balance, so a later config change does not alter
        // existing accounts.
        return balances.computeIfAbsent(player.getUniqueId(), k -> startingBalance());
    }

    /**
     * @return formatted {@code "$<amount>"} using two-decimal precision
     */
    public String format(double amount) {
        // For example, 1234.5 with symbol "$" gives "$1,234.50"; grouping and decimal marks follow
        // the default locale.
        return currencySymbol() + String.format("%,.2f", amount);
    }

    /**
     * Moves {@code amount} from {@code payer} to {@code payee}. Both balances
     * are persisted on success.
     *
     * @return an error message when the transfer cannot proceed (disabled,
     *         non-positive amount, self-payment, insufficient funds), or
     *         {@code null} on success
     */
    public String pay(Player payer, OfflinePlayer payee, double amount) {
        if (!enabled()) return "&cEconomy is disabled.";
        if (amount <= 0) return "&cAmount must be positive.";
        if (payer.getUniqueId().equals(payee.getUniqueId())) return "&cYou can't pay yourself.";
        double have = getBalance(payer);
        if (have < amount) return "&cYou don't have enough. Balance: &e" + format(have);
        // The payer is debited before the payee's balance is read; self-payment was rejected
        // above, so the two entries differ.
        balances.put(payer.getUniqueId(), have - amount);
        balances.put(payee.getUniqueId(), getBalance(payee) + amount);
        saveData();
        return null;
    }

    /** Adds {@code amount} to a player's balance and persists it. Admin tool. */
    public void give(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
        saveData();
    }

    /**
     * Subtracts {@code amount} from a player's balance.
     *
     * @return an error message when the player can't afford it, or {@code null} on success
     */
    public String take(OfflinePlayer player, double amount) {
        double have = getBalance(player);
        // No positive-amount check here; a negative amount passes and raises the balance.
        if (have < amount) return "&cThat player only has &e" + format(have) + "&c.";
        balances.put(player.getUniqueId(), have - amount);
        saveData();
        return null;
    }

    /** Sets a player's balance to {@code amount} (overwriting), persisted. Admin tool. */
    public void set(OfflinePlayer player, double amount) {
        balances.put(player.getUniqueId(), amount);
        saveData();
    }

    /**
     * Returns the top {@code limit} balances sorted descending. The list may
     * be shorter than {@code limit} if fewer entries exist.
     */
    public List<Map.Entry<UUID, Double>> top(int limit) {
        List<Map.Entry<UUID, Double>> all = new ArrayList<>(balances.entrySet());
        all.sort(Comparator.<Map.Entry<UUID, Double>>comparingDouble(Map.Entry::getValue).reversed());
        // subList is a view of the sorted copy, not of the balances map.
        return all.subList(0, Math.min(limit, all.size()));
    }
}
