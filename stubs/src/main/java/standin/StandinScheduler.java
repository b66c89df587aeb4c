// Stand-in host: the scheduler. Sync tasks run on the server thread at their tick; async tasks on a
// pool, a tick being 50 ms (or standin.tickMillis).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandinScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private final long tickMillis = Long.getLong("standin.tickMillis", 50L);

    StandinScheduler(StandinServer server) { this.server = server; }

    /** One scheduled task. */
    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long nextTick;
        volatile boolean cancelled;
        volatile boolean running;
        ScheduledFuture<?> future;

        Task(Plugin owner, Runnable body, boolean sync, long period) { this.owner = owner; this.body = body; this.sync = sync; this.period = period; }
        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() {
            cancelled = true;
            tasks.remove(id);
            if (future != null) future.cancel(false);
        }
        void run() {
            if (cancelled) return;
            running = true;
            try {
                body.run();
            } catch (Throwable t) {
                owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            } finally {
                running = false;
            }
            if (period <= 0) tasks.remove(id);
        }
    }

    void tick(long now) {
        for (Task t : List.copyOf(tasks.values())) {
            if (!t.sync || t.cancelled || t.nextTick > now) continue;
            t.run();
            if (t.period > 0) t.nextTick = now + t.period;
        }
    }

    /**
     * Neither this nor async checks that the owner is enabled, whereas CraftBukkit throws when a
     * disabled plug-in schedules a task.
     */
    private BukkitTask sync(Plugin p, Runnable r, long delay, long period) {
        Task t = new Task(p, r, true, period);
        t.nextTick = server.getCurrentTick() + Math.max(1, delay);
        tasks.put(t.id, t);
        return t;
    }
    private BukkitTask async(Plugin p, Runnable r, long delay, long period) {
        Task t = new Task(p, r, false, period);
        tasks.put(t.id, t);
        t.future = period > 0
                ? pool.scheduleAtFixedRate(t::run, Math.max(0, delay) * tickMillis, period * tickMillis, TimeUnit.MILLISECONDS)
                : pool.schedule(t::run, Math.max(0, delay) * tickMillis, TimeUnit.MILLISECONDS);
        return t;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return sync(p, r, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return sync(p, r, delay, 0); }
    /**
     * A period below 1 makes the task repeat every tick here, whereas CraftBukkit turns a period
     * of 0 into 1 but runs the task only once when the period is negative.
     */
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return sync(p, r, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return async(p, r, 0, 0); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return async(p, r, delay, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return async(p, r, delay, Math.max(1, period)); }
    @Override public <T> Future<T> callSyncMethod(Plugin p, Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        runTask(p, () -> { try { f.complete(c.call()); } catch (Exception e) { f.completeExceptionally(e); } });
        return f;
    }
    @Override public void cancelTask(int id) { Task t = tasks.get(id); if (t != null) t.cancel(); }
    @Override public void cancelTasks(Plugin p) { for (Task t : List.copyOf(tasks.values())) if (t.owner == p) t.cancel(); }
    @Override public boolean isCurrentlyRunning(int id) { Task t = tasks.get(id); return t != null && t.running; }
    @Override public boolean isQueued(int id) { return tasks.containsKey(id); }

    void shutdown() {
        pool.shutdown();
        try { pool.awaitTermination(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
    }
}
