package com.obvara.enhanced.api.event;

import com.obvara.enhanced.managers.PunishmentManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event carrying the punished player's UUID and the punishment record.
 * It is asynchronous when created off the primary thread.
 * <p>Example:
 * <pre>{@code
 * @EventHandler
 * public void onPunish(PlayerPunishedEvent event) {
 *     PunishmentManager.PunishmentRecord record = event.getRecord();
 *     UUID target = event.getTargetUuid();
 * }
 * }</pre>
 */
public class PlayerPunishedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID targetUuid;
    private final PunishmentManager.PunishmentRecord record;

    public PlayerPunishedEvent(UUID targetUuid, PunishmentManager.PunishmentRecord record) {
        // Marked async when constructed off the main thread, because Bukkit rejects a synchronous
        // event fired from another thread.
        super(!Bukkit.isPrimaryThread());
        this.targetUuid = targetUuid;
        this.record = record;
    }

    /**
     * UUID of the punished player, kept separate from the record passed in.
     */
    public UUID getTargetUuid() {
        return targetUuid;
    }

    /**
     * Punishment record that was created for the target.
     */
    public PunishmentManager.PunishmentRecord getRecord() {
        return record;
    }

    /**
     * Must return the same list as getHandlerList for listeners to receive the event.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    // Bukkit HandlerList accessor for listeners.
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
