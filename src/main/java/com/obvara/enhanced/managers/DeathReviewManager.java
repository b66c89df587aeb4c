package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Records each online player's last 30 seconds of movement (one sample every
 * five ticks), and offers a death-replay feature: when a player dies their
 * recent trail is stored as a snapshot, keeping the most recent five deaths.
 *
 * <p>
 * Staff can replay a recording, which teleports them along the path (one
 * position every five ticks) in spectator mode. When the replay ends or is
 * stopped, their prior location and gamemode are restored.
 */
public final class DeathReviewManager implements Listener {

    /** One sample every five ticks. */
    private static final long    RECORD_INTERVAL_TICKS = 5L;
    /** 30 seconds × 4 samples/sec = 120. */
    private static final int     WINDOW_SECONDS        = 30;
    /**
     * Samples kept per player: 30 seconds at 20 ticks per second is 600 ticks, divided by 5 ticks
     * per sample gives 120 entries.
     */
    private static final int     MAX_ENTRIES           = (WINDOW_SECONDS * 20) / (int) RECORD_INTERVAL_TICKS;
    /**
     * Older recordings beyond this count are dropped from the tail of the newest-first list.
     */
    private static final int     MAX_RECORDINGS_PER_PLAYER = 5;

    private final EventsEnhanced plugin;

    /** uuid to rolling 30-second buffer (oldest first). */
    private final Map<UUID, Deque<Location>>           liveBuffers = new ConcurrentHashMap<>();
    /** uuid to list of stored death recordings (newest first, max 5). */
    private final Map<UUID, List<DeathRecording>>      recordings  = new ConcurrentHashMap<>();
    /** staff uuid to ReplayState (if any). */
    private final Map<UUID, ReplayState>               activeReplays = new ConcurrentHashMap<>();

    /**
     * Null while the recorder is not running; start() and stop() use it as the running flag.
     */
    private SchedulerBridge.Task recordTask;

    /**
     * Constructs the manager. Call {@link #start()} to begin recording.
     */
    public DeathReviewManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // Lifecycle

    /**
     * Starts the periodic recorder that samples every online player's position
     * into their rolling 30-second buffer. No-op if already running.
     */
    public void start() {
        // Guards against scheduling a second recorder, which would double the sampling rate.
        if (recordTask != null) return;
        recordTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Buffers are created lazily on the first sample after a player joins, so a new
                // player starts with an empty trail.
                Deque<Location> buf = liveBuffers.computeIfAbsent(p.getUniqueId(),
                        k -> new ArrayDeque<>(MAX_ENTRIES));
                // New samples go at the tail and the oldest are trimmed from the head, keeping the
                // buffer oldest-first and capped at MAX_ENTRIES.
                buf.addLast(p.getLocation());
                while (buf.size() > MAX_ENTRIES) buf.removeFirst();
            }
        }, RECORD_INTERVAL_TICKS, RECORD_INTERVAL_TICKS);
    }

    /** Cancels the periodic recorder and drops the live buffers. Safe to call before {@link #start()}. */
    public void stop() {
        if (recordTask != null) { recordTask.cancel(); recordTask = null; }
        liveBuffers.clear();
    }

    // Death handling

    /**
     * Snapshots the player's most recent 30-second buffer into their
     * death-recording list, keeping only the most recent
     * {@value #MAX_RECORDINGS_PER_PLAYER} entries.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        UUID id = e.getEntity().getUniqueId();
        Deque<Location> buf = liveBuffers.get(id);
        // A death before the first sample stores nothing, so the player gets no recording.
        if (buf == null || buf.isEmpty()) return;
        List<DeathRecording> list = recordings.computeIfAbsent(id,
                k -> Collections.synchronizedList(new ArrayList<>()));
        // The synchronized list only guards single calls; the insert and trim must run as one step
        // under its lock.
        synchronized (list) {
            // The buffer is copied so later samples from the recorder cannot change the stored
            // path.
            list.add(0, new DeathRecording(System.currentTimeMillis(), new ArrayList<>(buf)));
            while (list.size() > MAX_RECORDINGS_PER_PLAYER) {
                list.remove(list.size() - 1);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Only the live buffer is dropped; stored death recordings stay available after the player
        // leaves. A replay in progress ends here, while the player can still be restored.
        liveBuffers.remove(e.getPlayer().getUniqueId());
        stopReplay(e.getPlayer());
    }

    // Replay API (staff)

    /**
     * Returns a copy of the stored death recordings for {@code uuid}, newest
     * first. Empty list when the player has no stored recordings.
     */
    public List<DeathRecording> getRecordings(UUID uuid) {
        // Returns a fresh list so callers cannot reorder or trim the stored recordings.
        return new ArrayList<>(recordings.getOrDefault(uuid, Collections.emptyList()));
    }

    /**
     * @return {@code true} when {@code staff} is currently replaying a death
     */
    public boolean isReplaying(Player staff) {
        return activeReplays.containsKey(staff.getUniqueId());
    }

    /**
     * Starts replaying {@code recording} for {@code staff}. Any existing replay
     * for the staff member is stopped first. The staff member is teleported to
     * the trail start in spectator mode, the original location and gamemode are
     * stashed and restored when {@link #stopReplay(Player)} is called.
     */
    public void replay(Player staff, DeathRecording recording) {
        // Stopping first restores the earlier replay's location and gamemode, so the ones captured
        // below are the staff member's real state, not a spectator position.
        stopReplay(staff);
        // An empty path returns before the gamemode changes and before any state is stored.
        if (recording.path().isEmpty()) return;

        Location returnLoc = staff.getLocation();
        GameMode returnGm  = staff.getGameMode();

        staff.setGameMode(GameMode.SPECTATOR);
        SchedulerBridge.teleportAsync(staff, recording.path().get(0));

        Msg.send(staff, plugin.prefix() + "&dReplaying the 30 seconds before death. "
                + "You'll return to your prior location and gamemode when it ends.");

        // One-element array so the timer lambda can advance the index; a plain local would have to
        // be effectively final.
        int[] idx = {0};
        SchedulerBridge.Task task = SchedulerBridge.runGlobalTimer(plugin, () -> {
            if (!staff.isOnline()) {
                // An offline player cannot be teleported back, so the state is dropped without
                // restoring.
                ReplayState rs = activeReplays.remove(staff.getUniqueId());
                if (rs != null) rs.task.cancel();
                return;
            }
            // Once every sample has been shown, the replay ends through the normal restore path.
            if (idx[0] >= recording.path().size()) {
                stopReplay(staff);
                return;
            }
            SchedulerBridge.teleportAsync(staff, recording.path().get(idx[0]));
            idx[0]++;
        }, RECORD_INTERVAL_TICKS, RECORD_INTERVAL_TICKS);
        // The index field is always stored as 0; playback progress lives only in idx.
        activeReplays.put(staff.getUniqueId(), new ReplayState(task, returnLoc, returnGm, 0));
    }

    /**
     * Stops any active replay for {@code staff}, restores their pre-replay
     * gamemode, and teleports them back to where they were before. No-op when
     * not currently replaying.
     */
    public void stopReplay(Player staff) {
        ReplayState rs = activeReplays.remove(staff.getUniqueId());
        if (rs == null) return;
        rs.task.cancel();
        if (staff.isOnline()) {
            staff.setGameMode(rs.returnGameMode);
            SchedulerBridge.teleportAsync(staff, rs.returnLocation);
            Msg.send(staff, plugin.prefix() + "&dDeath review ended.");
        }
    }

    // ── Data types ──────────────────────────────────────────────────────────

    /** A stored snapshot of a player's pre-death trail. */
    public record DeathRecording(long deathTimestampMillis, List<Location> path) {}

    private record ReplayState(
            SchedulerBridge.Task task,
            Location returnLocation,
            GameMode returnGameMode,
            int index) {}
}
