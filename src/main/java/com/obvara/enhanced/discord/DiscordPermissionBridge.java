package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;

import java.util.Optional;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Resolves Discord users through AccountLink and checks the registered Vault provider.
 *
 * <p>AccountLink holds the Discord ID to Minecraft UUID mapping. This bridge does not duplicate
 * that data store; it verifies that the mapped Minecraft account has the permission node required
 * by the interaction.</p>
 */
public final class DiscordPermissionBridge {

    private final EventsEnhanced plugin;
    private final Permission vaultPerms;

    public DiscordPermissionBridge(EventsEnhanced plugin) {
        this.plugin = plugin;
        RegisteredServiceProvider<Permission> registration =
            Bukkit.getServicesManager().getRegistration(Permission.class);
        // The Vault provider is looked up once here, so a permission plugin registered after this
        // bridge is built is never used; without one, checks fall back to operator status.
        this.vaultPerms = registration == null ? null : registration.getProvider();
    }

    /** Resolves the linked Minecraft UUID for a Discord user. */
    public Optional<UUID> resolveDiscordUser(String discordUserId) {
        return plugin.getDiscordManager().getAccountLink().getLinkedUuid(discordUserId);
    }

    /** Checks permission for the linked account; falls back to operator status without Vault. */
    public boolean hasPermission(UUID playerUuid, String permission) {
        OfflinePlayer offline = Bukkit.getOfflinePlayer(playerUuid);
        // A null world asks the provider for a global check rather than a per-world one.
        return vaultPerms != null ? vaultPerms.playerHas(null, offline, permission) : offline.isOp();
    }
}
