package com.obvara.enhanced.api;

import com.obvara.enhanced.managers.KitManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Programmatic access to this server's kits.
 */
public interface KitService {

    /**
     * All kits known to the kit manager.
     */
    List<KitManager.Kit> getKits();

    /**
     * Looks up a kit by name.
     */
    KitManager.Kit getKit(String name);

    /**
     * Attempts to claim a kit for a player, the same way the kit manager
     * handles a normal claim.
     * <p>This method does NOT return a {@code Kit} object directly; it
     * returns a {@link KitManager.ClaimResult} describing the outcome of
     * the claim.
     */
    KitManager.ClaimResult claimKit(Player player, String kitName);

    /**
     * Gives a player a kit directly through the kit manager, without going
     * through {@link #claimKit(Player, String)}.
     */
    void giveKit(Player target, KitManager.Kit kit);

    /**
     * Seconds remaining before the given player can claim the given kit
     * again.
     */
    long cooldownRemainingSeconds(UUID uuid, KitManager.Kit kit);
}
