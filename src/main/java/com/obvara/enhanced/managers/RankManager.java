/*
 * Native ranks kept in ranks.yml: ranks.<id>.<field> holds each rank, players.<uuid> the rank id
 * assigned to a player. Players without a valid assignment get the "default" rank, which can't be
 * deleted. Applying a rank writes prefix, name color, name, suffix color and suffix as the
 * player's tab-list name; its staff and admin flags are what hasStaffAccess and hasAdminAccess
 * read. The file is loaded at construction and rewritten after every change.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.hooks.TabPrefixHook;
import com.obvara.enhanced.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class RankManager {

    private static final String DEFAULT = "default";

    private final EventsEnhanced plugin;
    private final File file;
    private final YamlConfiguration data;

    public RankManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "ranks.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
        ensureDefaults();
    }

    /** Writes the default rank if missing; a file without any rank also gets a staff and an admin rank. */
    public void ensureDefaults() {
        ConfigurationSection ranks = data.getConfigurationSection("ranks");
        boolean empty = ranks == null || ranks.getKeys(false).isEmpty();
        if (!empty && data.isConfigurationSection("ranks." + DEFAULT)) return;
        write(DEFAULT, "Member", "", 0, false, false);
        if (empty) {
            write("staff", "Staff", "&9[Staff] ", 50, true, false);
            write("admin", "Admin", "&c[Admin] ", 100, true, true);
        }
        save();
    }

    private void write(String id, String displayName, String prefix, int weight, boolean staff, boolean admin) {
        String path = "ranks." + id + ".";
        data.set(path + "display-name", displayName);
        data.set(path + "prefix", prefix);
        data.set(path + "suffix", "");
        data.set(path + "name-color", "&f");
        data.set(path + "suffix-color", "&7");
        data.set(path + "weight", weight);
        data.set(path + "staff-access", staff);
        data.set(path + "admin-access", admin);
    }

    /** All ranks, highest weight first. */
    public List<Rank> getRanks() {
        List<Rank> list = new ArrayList<>();
        ConfigurationSection ranks = data.getConfigurationSection("ranks");
        if (ranks != null) for (String id : ranks.getKeys(false)) list.add(getRank(id));
        list.sort(Comparator.comparingInt(Rank::weight).reversed().thenComparing(Rank::id));
        return list;
    }

    /** The rank with this id, or null when there is none. */
    public Rank getRank(String id) {
        ConfigurationSection s = data.getConfigurationSection("ranks." + id);
        if (s == null) return null;
        return new Rank(id, s.getString("display-name", id), s.getString("prefix", ""), s.getString("suffix", ""),
                s.getString("name-color", "&f"), s.getString("suffix-color", "&7"), s.getInt("weight", 0),
                s.getBoolean("staff-access", false), s.getBoolean("admin-access", false));
    }

    /** The player's assigned rank, falling back to the default rank. Never null. */
    public Rank getPlayerRank(UUID uuid) {
        Rank rank = getRank(data.getString("players." + uuid, DEFAULT));
        if (rank != null) return rank;
        if (getRank(DEFAULT) == null) ensureDefaults();
        return getRank(DEFAULT);
    }

    /** Creates a rank whose id is the given text lowercased; false if the id is empty or taken. */
    public boolean create(String name) {
        String id = name.trim().toLowerCase(Locale.ROOT).replace(' ', '-').replaceAll("[^a-z0-9_-]", "");
        if (id.isEmpty() || getRank(id) != null) return false;
        write(id, name.trim(), "", 0, false, false);
        save();
        return true;
    }

    /** Deletes a rank; its players fall back to the default rank, which itself can't be deleted. */
    public boolean delete(String id) {
        if (DEFAULT.equals(id) || getRank(id) == null) return false;
        data.set("ranks." + id, null);
        ConfigurationSection players = data.getConfigurationSection("players");
        if (players != null) {
            for (String key : players.getKeys(false)) if (id.equals(players.getString(key))) players.set(key, null);
        }
        save();
        applyAll();
        return true;
    }

    /** Sets one field (display-name, prefix, suffix, name-color, suffix-color, weight, staff-access, admin-access). */
    public void set(String id, String field, Object value) {
        if (getRank(id) == null) return;
        data.set("ranks." + id + "." + field, value);
        save();
        applyAll();
    }

    public void assign(UUID uuid, String id) {
        if (getRank(id) == null) return;
        data.set("players." + uuid, id);
        save();
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) apply(online);
    }

    /** Shows the player's rank in the tab list. */
    public void apply(Player player) {
        Rank r = getPlayerRank(player.getUniqueId());
        TabPrefixHook.setName(player, Msg.c(r.prefix() + r.nameColor() + player.getName() + r.suffixColor() + r.suffix()));
    }

    public void applyAll() {
        for (Player p : Bukkit.getOnlinePlayers()) apply(p);
    }

    /** Operators always count as staff and admin, so a fresh server has someone to assign ranks. */
    public boolean hasStaffAccess(Player player) {
        return player.isOp() || getPlayerRank(player.getUniqueId()).staffAccess();
    }

    public boolean hasAdminAccess(Player player) {
        return player.isOp() || getPlayerRank(player.getUniqueId()).adminAccess();
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save ranks.yml: " + e.getMessage());
        }
    }

    public record Rank(String id, String displayName, String prefix, String suffix, String nameColor,
                       String suffixColor, int weight, boolean staffAccess, boolean adminAccess) {}
}
