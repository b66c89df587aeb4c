/*
 * Keeps per-player chat state in memory, keyed by UUID: reply targets, AFK flags, nicknames and
 * ignore lists, plus mail that persists in mail.yml. load() has to run before any mail write,
 * since it sets mailFile. sendMail and clearMail each trigger an asynchronous save of a copied
 * snapshot through OrderedSaves, while saveMailSync writes at once. Methods returning String give
 * null on success or a colour-coded message for the caller to show. onPlayerQuit drops only the
 * AFK flag and reply target; nicknames and ignore lists are kept.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.OrderedSaves;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class SocialManager {

    private final EventsEnhanced plugin;
    /**
     * Both directions of the latest private message are recorded, so each side's reply target is
     * the other.
     */
    private final Map<UUID, UUID> lastMessaged = new HashMap<>();
    private final Set<UUID> afk = new HashSet<>();
    private final Map<UUID, String> nicknames = new HashMap<>();
    /**
     * Keyed by the player doing the ignoring; the set holds the UUIDs they ignore.
     */
    private final Map<UUID, Set<UUID>> ignoring = new HashMap<>();
    // Mail stored persistently: player UUID -> list of mail entries
    private final Map<UUID, List<MailEntry>> mail = new HashMap<>();
    private File mailFile;

    public record MailEntry(String fromName, String message, long sentAtMillis) {}

    public SocialManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
        mailFile = new File(plugin.getDataFolder(), "mail.yml");
        loadMail();
    }

    private void loadMail() {
        if (!mailFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(mailFile);
        // Cleared only once the file is known to exist, so loading with no file keeps whatever
        // mail is in memory.
        mail.clear();
        for (String uuidStr : yaml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                List<MailEntry> entries = new ArrayList<>();
                List<Map<?, ?>> raw = yaml.getMapList(uuidStr);
                for (Map<?, ?> m : raw) {
                    // A missing sentAt or a non-String from or message throws, and the catch then
                    // skips that player's whole list, not just the one entry.
                    entries.add(new MailEntry(
                            (String) m.get("from"),
                            (String) m.get("message"),
                            ((Number) m.get("sentAt")).longValue()));
                }
                // Players whose list parsed to nothing get no map entry.
                if (!entries.isEmpty()) mail.put(uuid, entries);
            } catch (Exception e) {
                plugin.getLogger().warning("Skipping corrupt mail entry: " + uuidStr);
            }
        }
    }

    // Keeps an older snapshot written late from replacing a newer one on disk.
    private final OrderedSaves saves = new OrderedSaves();

    /** Saves mail.yml asynchronously from a snapshot of the current mail. */
    public void saveMail() {
        // The map and each list are copied, so mail added while the async write runs cannot change
        // what is written.
        Map<UUID, List<MailEntry>> snapshot = new HashMap<>(mail);
        snapshot.replaceAll((k, v) -> new ArrayList<>(v));
        saves.runAsync(plugin, () -> writeMailToDisk(snapshot));
    }

    /** Saves mail.yml synchronously. */
    public void saveMailSync() {
        saves.runNow(() -> writeMailToDisk(new HashMap<>(mail)));
    }

    /**
     * Builds a fresh document from the snapshot alone, so a player whose mail was cleared
     * disappears from the file.
     */
    private void writeMailToDisk(Map<UUID, List<MailEntry>> snapshot) {
        YamlConfiguration yaml = new YamlConfiguration();
        for (var e : snapshot.entrySet()) {
            List<Map<String, Object>> serialized = new ArrayList<>();
            for (MailEntry entry : e.getValue()) {
                Map<String, Object> m = new HashMap<>();
                m.put("from", entry.fromName());
                m.put("message", entry.message());
                m.put("sentAt", entry.sentAtMillis());
                serialized.add(m);
            }
            yaml.set(e.getKey().toString(), serialized);
        }
        try { yaml.save(mailFile); } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save mail", ex);
        }
    }

    private boolean enabled() {
        return plugin.getConfig().getBoolean("social.enabled", false);
    }

    public String sendPrivateMessage(Player from, Player to, String message) {
        if (!enabled()) return "&cMessaging is disabled.";
        // Only the receiver's ignore list is checked; the sender's own ignores don't stop them
        // sending.
        if (isIgnoring(to, from)) return "&cThat player is not accepting messages from you.";
        Msg.send(from, plugin.prefix() + "&7[me -> " + displayName(to) + "] &f" + message);
        Msg.send(to, plugin.prefix() + "&7[" + displayName(from) + " -> me] &f" + message);
        lastMessaged.put(to.getUniqueId(), from.getUniqueId());
        lastMessaged.put(from.getUniqueId(), to.getUniqueId());
        return null;
    }

    public UUID getLastMessaged(Player player) {
        return lastMessaged.get(player.getUniqueId());
    }

    public boolean toggleAfk(Player player) {
        UUID id = player.getUniqueId();
        if (afk.contains(id)) { afk.remove(id); return false; }
        afk.add(id); return true;
    }

    public boolean isAfk(Player player) {
        return afk.contains(player.getUniqueId());
    }

    public void setNickname(Player player, String nickname) {
        if (nickname == null) nicknames.remove(player.getUniqueId());
        else nicknames.put(player.getUniqueId(), nickname);
    }

    public String displayName(Player player) {
        return nicknames.getOrDefault(player.getUniqueId(), player.getName());
    }

    public String getNickname(Player player) {
        return nicknames.get(player.getUniqueId());
    }

    public String applyNicknameToFormat(Player player, String format) {
        String nick = nicknames.get(player.getUniqueId());
        if (nick == null) return format;
        // Replaces every occurrence of the account name in the format, e.g. "<Alex> hi" with
        // nickname Bo becomes "<Bo> hi".
        return format.replace(player.getName(), nick);
    }

    public boolean toggleIgnore(Player player, Player target) {
        // After the last unignore an empty set stays in the map; isIgnoring treats it the same as
        // no set.
        Set<UUID> set = ignoring.computeIfAbsent(player.getUniqueId(), k -> new HashSet<>());
        if (set.contains(target.getUniqueId())) { set.remove(target.getUniqueId()); return false; }
        set.add(target.getUniqueId()); return true;
    }

    public boolean isIgnoring(Player player, Player possiblyIgnored) {
        Set<UUID> set = ignoring.get(player.getUniqueId());
        return set != null && set.contains(possiblyIgnored.getUniqueId());
    }

    public String sendMail(CommandSender from, String toName, String message) {
        if (!enabled()) return "&cMail is disabled.";
        OfflinePlayer target = Bukkit.getOfflinePlayer(toName);
        // Bukkit returns an OfflinePlayer for any name, so the played-before or online test is
        // what rejects unknown names.
        if (target.getUniqueId() == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            return "&cThat player has never joined this server.";
        }
        // Any sender that is not a player, such as the console, is recorded as "Console".
        String fromName = from instanceof Player p ? p.getName() : "Console";
        mail.computeIfAbsent(target.getUniqueId(), k -> new ArrayList<>())
                .add(new MailEntry(fromName, message, System.currentTimeMillis()));
        // Saved after every send; the notice below reaches the target only if they are online now.
        saveMail();
        Player online = target.getPlayer();
        if (online != null) {
            Msg.send(online, plugin.prefix() + "&aYou have new mail! Use &e/mail read&a.");
        }
        return null;
    }

    public List<MailEntry> readMail(Player player) {
        // Returns the stored list itself, or an immutable empty list when there is none.
        return mail.getOrDefault(player.getUniqueId(), List.of());
    }

    public void clearMail(Player player) {
        mail.remove(player.getUniqueId());
        saveMail();
    }

    public void onPlayerQuit(Player player) {
        // Nicknames and ignore lists are left in place on quit.
        afk.remove(player.getUniqueId());
        lastMessaged.remove(player.getUniqueId());
    }
}
