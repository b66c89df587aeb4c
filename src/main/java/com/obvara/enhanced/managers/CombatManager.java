/*
 * Tracks a two-stage combat state per player: COMBAT after a hit between players, TAGGED once the
 * combat window runs out, then nothing once the tagged window runs out. Phase and expiry time live
 * in two maps keyed by UUID. A per-player repeating task advances the phase once a second and
 * redraws an optional boss bar, while getPhase also ends an expired TAGGED state whenever it is
 * queried. Tagging moves combat-banned armour off the player, and quitting during COMBAT applies
 * the configured kill or warning. unload drops every timer, bar and state.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CombatManager {

    private enum CombatArmorSlot {
        HELMET,
        CHESTPLATE,
        LEGGINGS,
        BOOTS
    }

    private final EventsEnhanced plugin;


    /**
     * NONE is never stored in phases; it is what getPhase returns when a player has no entry.
     */
    private enum Phase { NONE, COMBAT, TAGGED }

    private final Map<UUID, Phase> phases = new HashMap<>();
    /**
     * Absolute wall-clock time in milliseconds at which the current phase ends.
     */
    private final Map<UUID, Long> expiryTimes = new HashMap<>();

    private final Map<UUID, SchedulerBridge.Task> countdownTasks = new HashMap<>();
    private final Map<UUID, BossBar> bossBars = new HashMap<>();



    public CombatManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }




    /**
     * Cancels every timer and hides every bar before clearing the maps, so no countdown or bar
     * outlives the cleared state.
     */
    public void unload() {
        countdownTasks.values().forEach(SchedulerBridge.Task::cancel);
        countdownTasks.clear();

        bossBars.values().forEach(bar -> {
            bar.removeAll();
            bar.setVisible(false);
        });

        bossBars.clear();
        phases.clear();
        expiryTimes.clear();
    }

    /**
     * When enabled, both sides are tagged, and each gets a fresh full COMBAT window.
     */
    public void tag(Player attacker, Player victim) {
        if (!plugin.getConfig().getBoolean("combat.enabled", true)) return;
        tagSinglePlayer(attacker);
        tagSinglePlayer(victim);
    }

    private void tagSinglePlayer(Player player) {
        // The tag message is sent only when the player enters combat, from TAGGED too, not on each
        // hit that refreshes an existing COMBAT tag.
        boolean wasInCombat = isInCombat(player);
        phases.put(player.getUniqueId(), Phase.COMBAT);

        // Clamped to at least one second: a configured 0 or negative value gives 1,000 ms, and the
        // default 15 gives 15,000 ms.
        long durationMs = Math.max(1L, plugin.getConfig().getLong("combat.tag-duration-seconds", 15L)) * 1000L;
        expiryTimes.put(player.getUniqueId(), System.currentTimeMillis() + durationMs);

        if (!wasInCombat) {
            String msg = plugin.getConfig().getString("combat.messages.tagged",
                    "&c⚔ You are now combat tagged! Do not log out!");
            Msg.send(player, plugin.prefix() + msg);
        }

        // Every hit rebuilds the timer and bar, so the countdown and bar progress start over.
        restartCountdown(player);
        enforceCombatDisabledArmor(player);
    }

    public void enforceCombatDisabledArmor(Player player) {
        enforceArmorSlot(player, player.getInventory().getHelmet(), CombatArmorSlot.HELMET);
        enforceArmorSlot(player, player.getInventory().getChestplate(), CombatArmorSlot.CHESTPLATE);
        enforceArmorSlot(player, player.getInventory().getLeggings(), CombatArmorSlot.LEGGINGS);
        enforceArmorSlot(player, player.getInventory().getBoots(), CombatArmorSlot.BOOTS);
    }

    private void enforceArmorSlot(Player player, ItemStack worn, CombatArmorSlot slot) {
        // Empty slots and allowed materials are left in place.
        if (worn == null || worn.getType().isAir()) return;
        if (!plugin.getItemManager().isCombatDisabledArmorSlot(worn.getType())) return;

        ItemStack banned = worn.clone();
        setArmor(player, slot, null);

        // The banned piece goes to a free slot first; if there is none, it is swapped with a valid,
        // allowed piece for the same slot from the inventory, and dropped at the player only as a
        // last resort.
        int emptySlot = player.getInventory().firstEmpty();
        if (emptySlot != -1) {
            player.getInventory().setItem(emptySlot, banned);
            return;
        }

        // Takes the first inventory item that fits this armour slot and is not banned itself; the
        // banned piece goes to that item's index.
        for (int i = 0; i < player.getInventory().getContents().length; i++) {
            ItemStack replacement = player.getInventory().getContents()[i];
            if (replacement == null || replacement.getType().isAir()) continue;
            if (!isArmorForSlot(replacement.getType(), slot)) continue;
            if (plugin.getItemManager().isCombatDisabledArmorSlot(replacement.getType())) continue;

            player.getInventory().setItem(i, banned);
            setArmor(player, slot, replacement);
            return;
        }

        // Reached only when there is no empty slot and no allowed substitute exists.
        player.getWorld().dropItemNaturally(player.getLocation(), banned);
    }

    private void setArmor(Player player, CombatArmorSlot slot, ItemStack item) {
        switch (slot) {
            case HELMET -> player.getInventory().setHelmet(item);
            case CHESTPLATE -> player.getInventory().setChestplate(item);
            case LEGGINGS -> player.getInventory().setLeggings(item);
            case BOOTS -> player.getInventory().setBoots(item);
        }
    }

    private boolean isArmorForSlot(Material material, CombatArmorSlot slot) {
        String name = material.name();
        return switch (slot) {
            // Matching is by material name suffix plus a few named materials, so any _HELMET,
            // _SKULL or _HEAD counts, and ELYTRA counts as a chestplate.
            case HELMET -> name.endsWith("_HELMET") || name.endsWith("_SKULL") || name.endsWith("_HEAD")
                    || material == Material.PLAYER_HEAD || material == Material.CARVED_PUMPKIN || material == Material.PUMPKIN;
            case CHESTPLATE -> name.endsWith("_CHESTPLATE") || material == Material.ELYTRA;
            case LEGGINGS -> name.endsWith("_LEGGINGS");
            case BOOTS -> name.endsWith("_BOOTS");
        };
    }

    private void restartCountdown(Player player) {

        // The previous timer and bar are removed first, so each player has at most one of each.
        SchedulerBridge.Task old = countdownTasks.remove(player.getUniqueId());
        if (old != null) old.cancel();

        BossBar oldBar = bossBars.remove(player.getUniqueId());
        if (oldBar != null) {
            oldBar.removeAll();
            oldBar.setVisible(false);
        }

        FileConfiguration cfg = plugin.getConfig();

        String template = cfg.getString("combat.bossbar.title",
                "&c⚔ %phase% &8| &fDisengages in: &e%time%s");

        org.bukkit.boss.BarStyle style = parseBarStyle(
                cfg.getString("combat.bossbar.style", "SOLID"));

        org.bukkit.boss.BarColor configuredColor = parseBarColor(
                cfg.getString("combat.bossbar.color", "RED"));


        BossBar bar = null;

        if (cfg.getBoolean("combat.bossbar.enabled", true)) {
            // Created with an empty title; the timer sets the real title on its first run, 20
            // ticks later.
            bar = Bukkit.createBossBar(
                    "",
                    configuredColor,
                    style
            );

            bar.addPlayer(player);
            bar.setVisible(true);
            bossBars.put(player.getUniqueId(), bar);
        }

        final BossBar finalBar = bar;
        // Runs every 20 ticks after an initial 20-tick delay. When the player is offline or has no
        // phase, it stops its own timer and bar, leaving phase state to whatever code removed it.
        SchedulerBridge.Task task = SchedulerBridge.runGlobalTimer(plugin, () -> {
            if (!player.isOnline()) {
                cleanup(player);
                return;
            }

            Phase phase = phases.get(player.getUniqueId());
            if (phase == null || phase == Phase.NONE) {
                cleanup(player);
                return;
            }

            long now = System.currentTimeMillis();
            long expiry = expiryTimes.getOrDefault(player.getUniqueId(), 0L);

            // When COMBAT expires, the player moves to TAGGED with a new window of the configured
            // seconds (default 30, minimum 1). When TAGGED expires, untag runs, and it cancels
            // this task.
            if (now >= expiry) {
                if (phase == Phase.COMBAT) {
                    phases.put(player.getUniqueId(), Phase.TAGGED);

                    long taggedMs = Math.max(1L, plugin.getConfig().getLong("combat.tagged-duration-seconds", 30L)) * 1000L;
                    expiryTimes.put(player.getUniqueId(), now + taggedMs);

                    Msg.send(player, plugin.prefix() + "&e⚠ You are now combat-tagged. You can log out, but cannot teleport.");

                    phase = Phase.TAGGED;
                } else {
                    untag(player);
                    return;
                }
            }

            if (finalBar != null) {
                long secondsLeft = getRemainingSeconds(player);

                String phaseText = (phase == Phase.COMBAT) ? "IN COMBAT" : "COMBAT TAGGED";
                String phaseColor = (phase == Phase.COMBAT) ? "&c" : "&e";

                String visual = template
                        .replace("%phase%", phaseText)
                        .replace("%time%", String.valueOf(secondsLeft));

                finalBar.setTitle(Msg.c(phaseColor + visual));

                // Uses the raw configured value, not the clamped one, as the full length of the
                // bar.
                long phaseDurationSeconds = (phase == Phase.COMBAT)
                        ? plugin.getConfig().getLong("combat.tag-duration-seconds", 15L)
                        : plugin.getConfig().getLong("combat.tagged-duration-seconds", 30L);

                // With the default 15 s and 8 s left, progress is 8 / 15 ≈ 0.53. The clamp keeps
                // the value within 0 to 1, for example when the remaining seconds exceed a lowered
                // configured duration.
                double progress = phaseDurationSeconds <= 0L
                        ? 0.0
                        : (double) secondsLeft / phaseDurationSeconds;
                progress = Math.max(0.0, Math.min(1.0, progress));

                finalBar.setProgress(progress);
            }

        }, 20L, 20L);

        countdownTasks.put(player.getUniqueId(), task);
    }

    private void cleanup(Player player) {
        SchedulerBridge.Task task = countdownTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();

        BossBar bar = bossBars.remove(player.getUniqueId());
        if (bar != null) {
            bar.removeAll();
            bar.setVisible(false);
        }
    }

    /**
     * Stops the timer and bar, then drops all phase state; the message is sent only if the player
     * is online.
     */
    private void untag(Player player) {
        cleanup(player);

        phases.remove(player.getUniqueId());
        expiryTimes.remove(player.getUniqueId());

        if (player.isOnline()) {
            String msg = plugin.getConfig().getString("combat.messages.untagged",
                    "&aYou are no longer in combat.");
            Msg.send(player, plugin.prefix() + msg);
        }
    }

    public boolean isInCombat(Player player) {
        return getPhase(player) == Phase.COMBAT;
    }

    public boolean isTagged(Player player) {
        Phase phase = getPhase(player);
        return phase == Phase.COMBAT || phase == Phase.TAGGED;
    }

    /**
     * Returns the same answer as isTagged: true in either the COMBAT or the TAGGED phase.
     */
    public boolean isRestricted(Player player) {
        return isTagged(player);
    }

    private Phase getPhase(Player player) {
        Phase phase = phases.get(player.getUniqueId());
        if (phase == null) return Phase.NONE;

        // An expired TAGGED phase ends here as soon as it is queried, without waiting for the
        // timer. An expired COMBAT phase still reads as COMBAT until the timer moves it on.
        if (phase == Phase.TAGGED) {
            long expiry = expiryTimes.getOrDefault(player.getUniqueId(), 0L);
            if (System.currentTimeMillis() >= expiry) {
                untag(player);
                return Phase.NONE;
            }
        }

        return phase;
    }

    public long getRemainingSeconds(Player player) {
        long expiry = expiryTimes.getOrDefault(player.getUniqueId(), 0L);

        if (expiry == 0L) return 0L;

        long remainingMs = expiry - System.currentTimeMillis();

        if (remainingMs <= 0L) return 0L;

        // Rounds up, so 14,001 ms left gives (14,001 + 999) / 1000 = 15 seconds.
        return Math.max(0L, (remainingMs + 999L) / 1000L);
    }

    public boolean isCommandBlocked(String commandName) {
        List<String> blocked = plugin.getConfig().getStringList("combat.blocked-commands");
        // The name must match a configured entry exactly, ignoring case; no prefix or alias
        // handling happens here.
        return blocked.stream().anyMatch(c -> c.equalsIgnoreCase(commandName));
    }

    public void onPlayerDeath(Player player) {
        untag(player);
    }

    public void onPlayerQuit(Player player) {
        // Reads the map directly, so no expiry check runs. Only a stored COMBAT phase triggers the
        // action below, even if its expiry has just passed.
        Phase phase = phases.getOrDefault(player.getUniqueId(), Phase.NONE);

        cleanup(player);

        if (phase == Phase.COMBAT) {
            // KILL is the default; any value other than KILL or PUNISH only produces the log line.
            String action = plugin.getConfig().getString("combat-tools.log-action", "KILL");

            if ("KILL".equalsIgnoreCase(action)) {
                player.setHealth(0.0);
            } else if ("PUNISH".equalsIgnoreCase(action)) {
                // A warning as /warn records it, with its escalation; the player is leaving, so no kick.
                PunishmentManager punishments = plugin.getPunishmentManager();
                punishments.add(player.getUniqueId(), PunishmentManager.Type.WARN, "Combat logging", Bukkit.getConsoleSender(), -1L);
                punishments.autoEscalate(player.getUniqueId(), Bukkit.getConsoleSender());
            }

            plugin.getLogger().info(player.getName() + " logged out while in COMBAT phase. Action: " + action);
        }

        phases.remove(player.getUniqueId());
        expiryTimes.remove(player.getUniqueId());
    }

    private org.bukkit.boss.BarColor parseBarColor(String value) {
        try {
            // Any failure, such as an unrecognised name, falls back to RED.
            return org.bukkit.boss.BarColor.valueOf(value.toUpperCase());
        } catch (Exception ignored) {
            return org.bukkit.boss.BarColor.RED;
        }
    }

    private org.bukkit.boss.BarStyle parseBarStyle(String value) {
        try {
            // Any failure, such as an unrecognised name, falls back to SOLID.
            return org.bukkit.boss.BarStyle.valueOf(value.toUpperCase());
        } catch (Exception ignored) {
            return org.bukkit.boss.BarStyle.SOLID;
        }
    }

}
