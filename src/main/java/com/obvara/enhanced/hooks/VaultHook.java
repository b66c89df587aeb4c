package com.obvara.enhanced.hooks;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Holds the Vault provider found at startup. */
public final class VaultHook {

    private final Permission permission;

    private VaultHook(Permission permission) { this.permission = permission; }

    /** @return the hook, or null when Vault or a registered provider is missing */
    public static VaultHook setup() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        RegisteredServiceProvider<Permission> registration = Bukkit.getServicesManager().getRegistration(Permission.class);
        return registration == null ? null : new VaultHook(registration.getProvider());
    }
}
