package com.obvara.enhanced.hooks;

import com.obvara.enhanced.util.Msg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Puts a prefix before a player's tab list name and takes it off again. */
@SuppressWarnings("deprecation")
public final class TabPrefixHook {

    /** Tab list name each prefixed player had before, restored on clear. */
    private static final Map<UUID, String> ORIGINAL = new ConcurrentHashMap<>();

    private TabPrefixHook() {}

    public static void setPrefix(Player player, String prefix) {
        // A repeat call keeps the first saved name, so prefixes never stack.
        String base = ORIGINAL.computeIfAbsent(player.getUniqueId(), k -> player.getPlayerListName());
        player.setPlayerListName(Msg.c(prefix + " &r") + base);
    }

    public static void clearPrefix(Player player) {
        String base = ORIGINAL.remove(player.getUniqueId());
        if (base != null) player.setPlayerListName(base);
    }
}
