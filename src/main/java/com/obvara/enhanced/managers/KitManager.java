/*
 * Stores named kits as serialized inventory snapshots in kits.yml and gives them to players with a
 * per-kit claim cooldown. In memory, kits are keyed by lower-case name but saved under their
 * original name, and every create or delete rewrites the whole file. Claim times, in epoch
 * seconds, live only in lastClaimed and start empty with each new manager. claimKit checks the
 * cooldown, adds the items, records the time and fires KitGivenEvent, while giveKit skips both the
 * cooldown and the time record.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.event.KitGivenEvent;
import com.obvara.enhanced.util.ItemSerialization;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class KitManager {

    private final EventsEnhanced plugin;
    private final File kitsFile;

    public record Kit(String name, String contentsB64, long cooldownSeconds, boolean opKit) {}
    private final Map<String, Kit> kits = new HashMap<>();
    /**
     * Lower-case kit name to player UUID to the epoch second of the last claim.
     */
    private final Map<String, Map<UUID, Long>> lastClaimed = new HashMap<>();

    public KitManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.kitsFile = new File(plugin.getDataFolder(), "kits.yml");
        load();
    }

    public boolean createKit(String name, Player source, long cooldownSeconds, boolean opKit) {
        try {
            // Snapshots every inventory slot, empty ones included.
            String b64 = ItemSerialization.serialize(source.getInventory().getContents());
            Kit kit = new Kit(name, b64, cooldownSeconds, opKit);
            // A name differing only in case replaces the existing kit.
            kits.put(name.toLowerCase(), kit);
            save();
            return true;
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to create kit " + name, ex);
            return false;
        }
    }

    public boolean deleteKit(String name) {
        Kit removed = kits.remove(name.toLowerCase());
        // The file is rewritten only when a kit was actually removed.
        if (removed != null) save();
        return removed != null;
    }

    public List<Kit> getKits() {
        return new ArrayList<>(kits.values());
    }

    public Kit getKit(String name) {
        return kits.get(name.toLowerCase());
    }

    public ClaimResult claimKit(Player player, String name) {
        Kit kit = getKit(name);
        // An unknown name returns NOT_FOUND before any cooldown check.
        if (kit == null) return ClaimResult.notFound();

        long remaining = cooldownRemainingSeconds(player.getUniqueId(), kit);
        if (remaining > 0) return ClaimResult.onCooldown(remaining);

        // A kit whose contents cannot be read gives nothing, so no cooldown is recorded.
        if (!applyKit(player, kit)) return ClaimResult.failed();
        // The time is recorded after the items are added.
        lastClaimed.computeIfAbsent(kit.name().toLowerCase(), k -> new HashMap<>())
                .put(player.getUniqueId(), System.currentTimeMillis() / 1000);
        // The false flag marks a player claim rather than a forced give.
        Bukkit.getPluginManager().callEvent(new KitGivenEvent(player, kit, false));
        return ClaimResult.success();
    }

    public void giveKit(Player target, Kit kit) {
        applyKit(target, kit);
        // Forced gives ignore and do not reset the cooldown. The true flag marks them.
        Bukkit.getPluginManager().callEvent(new KitGivenEvent(target, kit, true));
    }

    public long cooldownRemainingSeconds(UUID uuid, Kit kit) {
        if (kit.cooldownSeconds() <= 0) return 0;
        Long last = lastClaimed.getOrDefault(kit.name().toLowerCase(), Map.of()).get(uuid);
        if (last == null) return 0;
        // Example: with a 300 s cooldown claimed at second 1000 and now 1120, elapsed is 120 and
        // 180 remain.
        long elapsed = System.currentTimeMillis() / 1000 - last;
        return Math.max(0L, kit.cooldownSeconds() - elapsed);
    }

    private boolean applyKit(Player player, Kit kit) {
        try {
            ItemStack[] items = ItemSerialization.deserialize(kit.contentsB64());
            for (ItemStack item : items) {
                // Empty slots deserialize as null and are skipped. Each item is cloned before it
                // is added, and what does not fit is dropped at the player's feet.
                if (item == null) continue;
                player.getInventory().addItem(item.clone()).values()
                        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            }
            player.updateInventory();
            return true;
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING,
                    "Failed to apply kit " + kit.name() + " to " + player.getName(), ex);
            return false;
        }
    }

    private void load() {
        // Without the file the manager starts with no kits.
        if (!kitsFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(kitsFile);
        for (String key : yaml.getKeys(false)) {
            var sec = yaml.getConfigurationSection(key);
            if (sec == null) continue;
            String contentsB64 = sec.getString("contents");
            long cooldown     = sec.getLong("cooldown-seconds", 0L);
            boolean opKit     = sec.getBoolean("op-kit", false);
            kits.put(key.toLowerCase(), new Kit(key, contentsB64, cooldown, opKit));
        }
    }

    private void save() {
        // Builds a fresh config so deleted kits disappear from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Kit kit : kits.values()) {
            yaml.set(kit.name() + ".contents", kit.contentsB64());
            yaml.set(kit.name() + ".cooldown-seconds", kit.cooldownSeconds());
            yaml.set(kit.name() + ".op-kit", kit.opKit());
        }
        try {
            yaml.save(kitsFile);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save kits.yml", ex);
        }
    }

    // result type

    public record ClaimResult(ClaimResult.Status status, long cooldownSecondsRemaining) {
        /**
         * Only ON_COOLDOWN carries a non-zero seconds value.
         */
        public enum Status { SUCCESS, ON_COOLDOWN, NOT_FOUND, FAILED }
        public static ClaimResult success()             { return new ClaimResult(Status.SUCCESS, 0); }
        public static ClaimResult onCooldown(long sec)  { return new ClaimResult(Status.ON_COOLDOWN, sec); }
        public static ClaimResult notFound()            { return new ClaimResult(Status.NOT_FOUND, 0); }
        public static ClaimResult failed()              { return new ClaimResult(Status.FAILED, 0); }
    }
}
