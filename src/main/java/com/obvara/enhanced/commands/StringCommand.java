/*
 * Refills the empty storage slots of a player's inventory with string, gated by a config switch
 * and a per-player cooldown held in lastUse. The cooldown time is recorded only after a fill that
 * changed at least one slot, so a full inventory does not start the cooldown.
 */
package com.obvara.enhanced.commands;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /string — fills every empty inventory slot with string.fill-amount string, at most once per
 * string.cooldown-seconds, while string.enabled is on.
 */
public class StringCommand implements CommandExecutor {

    private final EventsEnhanced plugin;
    /** Player UUID to the epoch millisecond of their last fill; kept in memory only. */
    private final Map<UUID, Long> lastUse = new HashMap<>();

    public StringCommand(EventsEnhanced plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { Msg.send(sender, "&cThis command is player-only."); return true; }
        if (!plugin.getConfig().getBoolean("string.enabled", true)) { Msg.send(player, plugin.prefix() + "&cThat's disabled."); return true; }

        // The int seconds are multiplied by 1000L, so the product is computed as a long and a
        // large cooldown does not overflow int.
        long cooldownMs = plugin.getConfig().getInt("string.cooldown-seconds", 60) * 1000L;
        // A player with no entry counts from 0, so left is far below zero and the fill goes ahead.
        // With a 60-second cooldown and a last use 45 s ago, left is 15000 ms.
        long left = lastUse.getOrDefault(player.getUniqueId(), 0L) + cooldownMs - System.currentTimeMillis();
        // (left + 999) / 1000 rounds up to whole seconds: 15000 ms gives 15, and 1 ms still gives
        // 1 rather than 0.
        if (left > 0) { Msg.send(player, plugin.prefix() + "&cYou can use /string again in &e" + Msg.formatTimeHuman((left + 999) / 1000) + "&c."); return true; }

        int amount = plugin.getConfig().getInt("string.fill-amount", 64);
        // Storage contents are the main storage and hotbar slots, without armour or off-hand, so
        // those slots are never filled.
        ItemStack[] contents = player.getInventory().getStorageContents();
        int filled = 0;
        for (int i = 0; i < contents.length; i++) {
            // An empty slot may come back as null or as AIR, and both count.
            if (contents[i] == null || contents[i].getType() == Material.AIR) { contents[i] = new ItemStack(Material.STRING, amount); filled++; }
        }
        if (filled == 0) { Msg.send(player, plugin.prefix() + "&cYour inventory has no empty slots."); return true; }
        // The array is written back only after the empty-slot check, so the inventory is untouched
        // when nothing was filled.
        player.getInventory().setStorageContents(contents);
        // lastUse lives only in memory, so cooldowns reset on restart, and this class never
        // removes entries.
        lastUse.put(player.getUniqueId(), System.currentTimeMillis());
        Msg.send(player, plugin.prefix() + "&aFilled &e" + filled + " &aempty slots with string.");
        return true;
    }
}
