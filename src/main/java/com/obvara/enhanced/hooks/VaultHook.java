package com.obvara.enhanced.hooks;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Holds the Vault economy provider found at startup. */
public final class VaultHook {

    private final Economy economy;

    private VaultHook(Economy economy) { this.economy = economy; }

    /** @return the hook, or null when Vault or a registered provider is missing */
    public static VaultHook setup() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        return registration == null ? null : new VaultHook(registration.getProvider());
    }
}
