/*
 * Runs a timed hunt event with a boss-bar countdown, started either by an admin call or by a
 * repeating schedule. load() sets up a once-per-run timer that counts down to the next cycle and
 * calls start(null, false) when it reaches zero. start() sets the shared active flag, builds the
 * boss bar, strips hiding items from online players, and runs a second timer that ticks
 * remainingSeconds down and calls doEnd() at zero. forceStop() and unload() end a hunt early
 * through the same doEnd(). stripHeadgear, onPlayerJoin and onPlayerQuit are entry points for
 * listeners, and the first two act only while active is true.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages the Hunt Event: a timed event during which nobody may hide from the locator bar
 * (no invisibility, no heads or carved pumpkins, no sneaking). Runs on a fixed cycle
 * (hunt.cycle-hours) or when started by an admin.
 */
public class HuntManager {

    private final EventsEnhanced plugin;

    // State
    private boolean active = false;
    /**
     * Decremented once per countdown run; totalSeconds keeps the starting value so the bar can
     * show the fraction left.
     */
    private long remainingSeconds = 0;
    private long totalSeconds = 0;

    /**
     * Null whenever no hunt is running or hunt.bossbar.enabled is false, so every use checks for
     * null.
     */
    private BossBar bossBar;

    // Tasks
    private SchedulerBridge.Task countdownTask;
    /**
     * Null when no automatic cycle is running.
     */
    private SchedulerBridge.Task scheduleTask;

    /** Epoch second of the next auto-fired hunt; -1 if not scheduled. */
    private long nextEventEpochSecond = -1;

    public HuntManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
        FileConfiguration cfg = plugin.getConfig();
        if (!cfg.getBoolean("hunt.enabled", true)) return;
        long cycleHours  = cfg.getLong("hunt.cycle-hours", 4);
        long warnMinutes = cfg.getLong("hunt.warning-minutes", 5);
        if (cycleHours <= 0) return; // 0 = manual-only, no scheduled cycle
        // Cancelling first keeps a second load() call from leaving two schedule timers running
        // side by side.
        if (scheduleTask != null) { scheduleTask.cancel(); scheduleTask = null; }
        // Converts the config units to seconds; the defaults give 4 * 3600 = 14400 and 5 * 60 =
        // 300.
        scheduleAutoEvents(cycleHours * 3600L, warnMinutes * 60L);
    }

    public void unload() {
        if (scheduleTask != null) { scheduleTask.cancel(); scheduleTask = null; }
        nextEventEpochSecond = -1;
        if (active) forceStop(false);
    }

    private void scheduleAutoEvents(long cycleSeconds, long warningSeconds) {
        // Aligned to hunt.first-event-time (epoch seconds) when set, else to now.
        long firstEvent = plugin.getConfig().getLong("hunt.first-event-time", 0);
        long nowEpoch   = System.currentTimeMillis() / 1000L;
        if (firstEvent <= 0) firstEvent = nowEpoch;
        // Example with a cycle of 14400 and a first-event-time 20000 seconds ago: 20000 % 14400 =
        // 5600, so the next hunt is 8800 seconds away. With no first-event-time the elapsed time
        // is 0, so the wait is a full cycle rather than zero.
        long secsUntilNext = cycleSeconds - ((nowEpoch - firstEvent) % cycleSeconds);
        nextEventEpochSecond = nowEpoch + secsUntilNext;

        // A one-element array lets the lambda change the counter, because captured locals must be
        // effectively final.
        long[] secsUntil = {secsUntilNext};
        // Runs after a 20-tick delay and then every 20 ticks (one second at the normal tick rate),
        // so the counter drops by one per second.
        scheduleTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            secsUntil[0]--;
            // Matches exactly one value per cycle, so the warning is sent once; with 300 seconds
            // the %time% placeholder becomes 300 / 60 = 5.
            if (secsUntil[0] == warningSeconds && warningSeconds > 0) {
                String msg = plugin.getConfig().getString("hunt.messages.warning",
                        "&6&lWARNING! &cHunt Event starts in &e%time% &cminutes!")
                        .replace("%time%", String.valueOf(warningSeconds / 60));
                Msg.broadcastPlayers(plugin.prefix() + msg);
            }
            if (secsUntil[0] <= 0) {
                // A refused start (already running, nobody online) skips this cycle.
                start(null, false);
                // Resets whether or not start() accepted, so a refused start waits for the next
                // full cycle.
                secsUntil[0] = cycleSeconds;
                nextEventEpochSecond = System.currentTimeMillis() / 1000L + cycleSeconds;
            }
        }, 20L, 20L);
    }

    // -------------------------------------------------------------------------
    // Start / Stop
    // -------------------------------------------------------------------------

    /** Starts the hunt; silent skips the announcements. False if already running or nobody is online. */
    public boolean start(Player initiator, boolean silent) {
        // A second start() while one hunt is running is refused, which keeps the tasks and the
        // boss bar from being duplicated.
        if (active || Bukkit.getOnlinePlayers().isEmpty()) return false;
        FileConfiguration cfg = plugin.getConfig();
        active = true;
        // The default of 30 minutes gives 1800 seconds.
        remainingSeconds = cfg.getLong("hunt.hunt-minutes", 30) * 60L;
        totalSeconds = remainingSeconds;

        if (cfg.getBoolean("hunt.bossbar.enabled", true)) {
            bossBar = Bukkit.createBossBar(Msg.c(formatTitle()),
                    parseBarColor(cfg.getString("hunt.bossbar.color", "RED")),
                    parseBarStyle(cfg.getString("hunt.bossbar.style", "SOLID")));
            Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
            bossBar.setVisible(true);
        }

        // Must come after active is set to true, because stripHeadgear returns at once while the
        // hunt is inactive.
        for (Player p : Bukkit.getOnlinePlayers()) enforceRules(p);

        if (!silent) {
            String startMsg = cfg.getString("hunt.messages.start",
                    "&c&l\u2694 HUNT EVENT &7has begun! Nobody can hide from the locator bar for &e%time%&7!")
                    .replace("%time%", Msg.formatTimeHuman(totalSeconds));
            Msg.broadcastPlayers(plugin.prefix() + startMsg);
            Msg.broadcastTitle("&c&l\u2694 HUNT EVENT", "&7Nobody can hide!", 10, 70, 20);
            playEventSound(plugin, "hunt", "ENTITY_WOLF_HOWL");
            spawnEventParticles(plugin, "hunt", Particle.FLAME);
        }

        // The first run comes one second after start, and each run after that is one second apart.
        countdownTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            remainingSeconds--;
            if (bossBar != null) {
                bossBar.setTitle(Msg.c(formatTitle()));
                // Example: with a total of 1800 and 1200 remaining, progress is about 0.667. The
                // totalSeconds check skips the division when hunt-minutes is 0, and Math.max keeps
                // the value from going below zero.
                if (totalSeconds > 0) bossBar.setProgress(Math.max(0.0, (double) remainingSeconds / totalSeconds));
            }
            // The <= test ends a zero-length hunt on its first run, when remainingSeconds has
            // already dropped to -1.
            if (remainingSeconds <= 0) {
                // doEnd() cancels this same countdown task and clears the bar before the end
                // messages go out.
                doEnd();
                Msg.broadcastPlayers(plugin.prefix() + plugin.getConfig().getString("hunt.messages.end",
                        "&7The Hunt Event has ended."));
                Msg.broadcastTitle("&c&l\u2694 HUNT OVER", "&7You can hide again.", 10, 70, 20);
                spawnEventParticles(plugin, "hunt", Particle.FLAME);
            }
        }, 20L, 20L);
        return true;
    }

    /** Ends a running hunt early; does nothing when no hunt is running. */
    public void forceStop(boolean silent) {
        if (!active) return;
        // Unlike the natural end, this path sends no "HUNT OVER" title.
        doEnd();
        if (!silent) {
            Msg.broadcastPlayers(plugin.prefix() + plugin.getConfig().getString("hunt.messages.end",
                    "&7The Hunt Event has ended."));
            spawnEventParticles(plugin, "hunt", Particle.FLAME);
        }
    }

    /**
     * Shared by the natural end and forceStop. It resets the state so a later start() passes its
     * active check, and it drops the bar so each hunt builds a new one.
     */
    private void doEnd() {
        active = false;
        remainingSeconds = 0;
        if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar.setVisible(false);
            bossBar = null;
        }
    }

    // -------------------------------------------------------------------------
    // Rules: strip what hides a player from the locator bar
    // -------------------------------------------------------------------------

    private void enforceRules(Player player) {
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        stripHeadgear(player);
    }

    /** Moves a worn head, skull or carved pumpkin into the inventory (dropped if full) while a hunt runs. */
    public void stripHeadgear(Player player) {
        // Listener calls made outside a hunt do nothing.
        if (!active) return;
        ItemStack helm = player.getInventory().getHelmet();
        if (helm == null) return;
        String n = helm.getType().name();
        // Matches by material-name suffix, so PLAYER_HEAD and SKELETON_SKULL are removed while
        // other helmets stay on.
        if (!n.endsWith("_HEAD") && !n.endsWith("_SKULL") && helm.getType() != Material.CARVED_PUMPKIN) return;
        player.getInventory().setHelmet(null);
        // addItem returns the stacks that did not fit, and each of those is dropped at the
        // player's location; the map is empty when everything fit.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(helm);
        for (ItemStack drop : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
        Msg.send(player, plugin.prefix() + "&cYou can't hide from the locator bar during a Hunt Event!");
    }

    /** Plays events.&lt;event&gt;.sound to every online player; the crown event shares it. */
    static void playEventSound(EventsEnhanced plugin, String event, String defaultSound) {
        Sound sound;
        try {
            // The config name is upper-cased, so "entity_wolf_howl" also resolves to a sound.
            sound = Sound.valueOf(plugin.getConfig().getString("events." + event + ".sound", defaultSound).toUpperCase());
        } catch (Exception e) {
            return; // unknown sound name: no sound
        }
        for (Player p : Bukkit.getOnlinePlayers()) p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
    }

    /** Spawns the particle around every online player while events.&lt;event&gt;.particles is on. */
    static void spawnEventParticles(EventsEnhanced plugin, String event, Particle particle) {
        if (!plugin.getConfig().getBoolean("events." + event + ".particles", true)) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Spawns 40 particles one block above the player's feet, spread by 0.6, 0.8 and 0.6 on
            // x, y and z, with a speed of 0.02.
            p.getWorld().spawnParticle(particle, p.getLocation().add(0, 1, 0), 40, 0.6, 0.8, 0.6, 0.02);
        }
    }

    // -------------------------------------------------------------------------
    // Queries
    // -------------------------------------------------------------------------

    public boolean isActive() { return active; }

    /**
     * This is 0 after any hunt ends, because doEnd() resets it.
     */
    public long getRemainingSeconds() { return remainingSeconds; }

    public String getNextEventInfo() {
        // -1 means unload() ran or no cycle was scheduled.
        if (nextEventEpochSecond < 0) return "Not scheduled";
        long secsUntil = nextEventEpochSecond - (System.currentTimeMillis() / 1000L);
        // Covers the short gap after the planned second when the timer has not yet run.
        if (secsUntil <= 0) return "Imminent";
        return "in " + Msg.formatTimeHuman(secsUntil);
    }

    // -------------------------------------------------------------------------
    // Join/quit (join may be called twice per login: HuntListener and GeneralListener)
    // -------------------------------------------------------------------------

    public void onPlayerJoin(Player player) {
        if (!active) return;
        if (bossBar != null) bossBar.addPlayer(player);
        // Repeating this is harmless, since a second pass finds no invisibility effect and no
        // headgear left to remove.
        enforceRules(player);
    }

    public void onPlayerQuit(Player player) {
        // bossBar is null outside a hunt, so quitting then does nothing.
        if (bossBar != null) bossBar.removePlayer(player);
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    private String formatTitle() {
        // Reads remainingSeconds at call time, so each countdown run shows the current value.
        return plugin.getConfig().getString("hunt.bossbar.title",
                "&c&l\u2694 HUNT EVENT &8| &fNobody can hide &8| &f%time% remaining")
                .replace("%time%", Msg.formatTime(remainingSeconds));
    }

    private BarColor parseBarColor(String s) {
        try {
            // Upper-casing lets "red" work; any name that does not match falls back to RED.
            return BarColor.valueOf(s.toUpperCase());
        } catch (Exception e) {
            return BarColor.RED;
        }
    }

    private BarStyle parseBarStyle(String s) {
        try {
            // Names that do not match fall back to SOLID in the same way.
            return BarStyle.valueOf(s.toUpperCase());
        } catch (Exception e) {
            return BarStyle.SOLID;
        }
    }
}
