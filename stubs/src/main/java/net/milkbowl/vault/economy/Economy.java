// Stand-in for Vault's net.milkbowl.vault.economy.Economy: the plug-in only looks its provider up.
package net.milkbowl.vault.economy;

public interface Economy { }
