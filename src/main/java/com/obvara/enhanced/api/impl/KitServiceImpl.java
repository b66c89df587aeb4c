/*
 * Implements KitService by passing each call straight to the plugin's kit manager, with no checks
 * or changes of its own.
 */
package com.obvara.enhanced.api.impl;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.KitService;
import com.obvara.enhanced.managers.KitManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class KitServiceImpl implements KitService {

    private final EventsEnhanced plugin;

    public KitServiceImpl(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /**
     * The manager is fetched from the plugin on each call instead of being stored, so every call
     * uses whichever kit manager the plugin holds at that moment.
     */
    private KitManager manager() {
        return plugin.getKitManager();
    }

    @Override
    public List<KitManager.Kit> getKits() {
        return manager().getKits();
    }

    @Override
    public KitManager.Kit getKit(String name) {
        return manager().getKit(name);
    }

    @Override
    public KitManager.ClaimResult claimKit(Player player, String kitName) {
        // Returns the manager's ClaimResult unchanged; whatever rules a claim enforces are applied
        // inside the manager.
        return manager().claimKit(player, kitName);
    }

    @Override
    public void giveKit(Player target, KitManager.Kit kit) {
        manager().giveKit(target, kit);
    }

    @Override
    public long cooldownRemainingSeconds(UUID uuid, KitManager.Kit kit) {
        return manager().cooldownRemainingSeconds(uuid, kit);
    }
}
