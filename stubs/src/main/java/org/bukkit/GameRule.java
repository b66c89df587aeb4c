// Stand-in for the Bukkit API type org.bukkit.GameRule: the rules the plug-in names.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only the thirteen rules declared here, so getByName gives null and values() leaves out
 * every other rule Bukkit defines.
 */
public final class GameRule<T> {
    private static final Map<String, GameRule<?>> BY_NAME = new ConcurrentHashMap<>();
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", Boolean.class);
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>("doWeatherCycle", Boolean.class);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory", Boolean.class);
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", Boolean.class);
    public static final GameRule<Boolean> DO_FIRE_TICK = new GameRule<>("doFireTick", Boolean.class);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing", Boolean.class);
    public static final GameRule<Boolean> PVP = new GameRule<>("pvp", Boolean.class);
    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = new GameRule<>("doImmediateRespawn", Boolean.class);
    public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = new GameRule<>("announceAdvancements", Boolean.class);
    public static final GameRule<Boolean> DO_INSOMNIA = new GameRule<>("doInsomnia", Boolean.class);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("randomTickSpeed", Integer.class);
    public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = new GameRule<>("playersSleepingPercentage", Integer.class);
    public static final GameRule<Integer> SPAWN_RADIUS = new GameRule<>("spawnRadius", Integer.class);

    private final String name;
    private final Class<T> type;
    private GameRule(String name, Class<T> type) { this.name = name; this.type = type; BY_NAME.put(name, this); }
    public String getName() { return name; }
    public Class<T> getType() { return type; }
    public static GameRule<?> getByName(String name) { return BY_NAME.get(name); }
    public static GameRule<?>[] values() { return BY_NAME.values().toArray(new GameRule<?>[0]); }
}
