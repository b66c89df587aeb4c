package com.obvara.enhanced.api;

import com.obvara.enhanced.managers.PunishmentManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Programmatic access to this server's punishment records.
 * <p>Example:
 * <pre>{@code
 * PunishmentService service = SmpEssentialsApi.punishments().orElseThrow();
 *
 * UUID target = player.getUniqueId();
 * service.punish(target, PunishmentManager.Type.MUTE, "Spamming", sender, expiry);
 *
 * if (service.isMuted(target)) {
 *     // notify the player
 * }
 * }</pre>
 */
public interface PunishmentService {

    /**
     * Records a punishment through the punishment manager.
     */
    PunishmentManager.PunishmentRecord punish(UUID target, PunishmentManager.Type type, String reason, CommandSender actor, long expiresAtMillis);

    // Removes an active ban for the target.
    boolean unban(UUID target);

    // Removes an active mute for the target.
    boolean unmute(UUID target);

    // Returns the active ban record, or null when no active ban exists.
    PunishmentManager.PunishmentRecord getActiveBan(UUID target);

    // Returns the active mute record, or null when no active mute exists.
    PunishmentManager.PunishmentRecord getActiveMute(UUID target);

    // Whether the target currently has an active ban.
    boolean isBanned(UUID target);

    // Whether the target currently has an active mute.
    boolean isMuted(UUID target);

    // Returns the target's punishment history.
    List<PunishmentManager.PunishmentRecord> getHistory(UUID target);

    // Returns the number of active warnings for the target.
    int activeWarnings(UUID target);
}
