/*
 * Implements PunishmentService by delegating to the plugin's punishment manager, which is fetched
 * from the plugin on every call. Most methods pass arguments and results through unchanged.
 * isBanned and isMuted are derived from this class's own active-record getters, so a null active
 * record means false.
 */
package com.obvara.enhanced.api.impl;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.PunishmentService;
import com.obvara.enhanced.managers.PunishmentManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public final class PunishmentServiceImpl implements PunishmentService {

    private final EventsEnhanced plugin;

    public PunishmentServiceImpl(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    private PunishmentManager manager() {
        return plugin.getPunishmentManager();
    }

    @Override
    public PunishmentManager.PunishmentRecord punish(UUID target, PunishmentManager.Type type, String reason,
                                                     CommandSender actor, long expiresAtMillis) {
        // punish maps to the manager's add; the record it creates is returned as is, and
        // expiresAtMillis is handed over without any checks here.
        return manager().add(target, type, reason, actor, expiresAtMillis);
    }

    @Override
    public boolean unban(UUID target) {
        // The boolean result comes straight from the manager.
        return manager().unban(target);
    }

    @Override
    public boolean unmute(UUID target) {
        return manager().unmute(target);
    }

    @Override
    public PunishmentManager.PunishmentRecord getActiveBan(UUID target) {
        return manager().getActiveBan(target);
    }

    @Override
    public PunishmentManager.PunishmentRecord getActiveMute(UUID target) {
        return manager().getActiveMute(target);
    }

    @Override
    public boolean isBanned(UUID target) {
        // Routes through getActiveBan so the check and the returned record share one lookup; a
        // target with no active ban gives null and therefore false.
        return getActiveBan(target) != null;
    }

    @Override
    public boolean isMuted(UUID target) {
        return getActiveMute(target) != null;
    }

    @Override
    public List<PunishmentManager.PunishmentRecord> getHistory(UUID target) {
        return manager().getHistory(target);
    }

    @Override
    public int activeWarnings(UUID target) {
        // The count of active warnings comes from the manager as is.
        return manager().activeWarnings(target);
    }
}
