package com.obvara.enhanced.hooks;

import com.obvara.enhanced.util.Msg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Puts a prefix before a player's tab list name and takes it off again. */
@SuppressWarnings("deprecation")
public final class TabPrefixHook {

    /** The prefix a player wears and the tab list name under it, restored on clear. */
    private record Prefixed(String prefix, String name) {}

    private static final Map<UUID, Prefixed> PREFIXED = new ConcurrentHashMap<>();

    private TabPrefixHook() {}

    public static void setPrefix(Player player, String prefix) {
        // A repeat call keeps the name under the prefix, so prefixes never stack.
        Prefixed current = PREFIXED.get(player.getUniqueId());
        show(player, prefix, current != null ? current.name() : player.getPlayerListName());
    }

    public static void clearPrefix(Player player) {
        Prefixed current = PREFIXED.remove(player.getUniqueId());
        if (current != null) player.setPlayerListName(current.name());
    }

    /** Sets a player's tab list name, keeping the prefix they wear before it. */
    public static void setName(Player player, String name) {
        Prefixed current = PREFIXED.get(player.getUniqueId());
        if (current == null) player.setPlayerListName(name);
        else show(player, current.prefix(), name);
    }

    /** Forgets every prefix, as the players' staff modes end with the plug-in. */
    public static void clearAll() {
        PREFIXED.clear();
    }

    private static void show(Player player, String prefix, String name) {
        PREFIXED.put(player.getUniqueId(), new Prefixed(prefix, name));
        player.setPlayerListName(Msg.c(prefix + " &r") + name);
    }
}
