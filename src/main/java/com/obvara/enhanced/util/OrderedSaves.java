package com.obvara.enhanced.util;

import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.plugin.Plugin;

/**
 * Orders one store's saves. Each save is numbered on the calling thread, where its snapshot is
 * taken, and the writes run one at a time; a write that comes after a newer one has reached the
 * disk is skipped, so an older snapshot never replaces a newer one.
 */
public final class OrderedSaves {

    private final AtomicLong taken = new AtomicLong();
    private long written;

    /** Writes off the calling thread, in the order of the calls. */
    public void runAsync(Plugin plugin, Runnable write) {
        long count = taken.incrementAndGet();
        SchedulerBridge.runAsync(plugin, () -> write(count, write));
    }

    /** Writes before returning. */
    public void runNow(Runnable write) {
        write(taken.incrementAndGet(), write);
    }

    private synchronized void write(long count, Runnable write) {
        if (count < written) return;
        written = count;
        write.run();
    }
}
