package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Time, weather and game mode changes behind the world-control.enabled switch.
 */
public class WorldControlManager {

    private final EventsEnhanced plugin;

    public WorldControlManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("world-control.enabled", false);
    }

    /** Accepts day, noon, night, midnight or a tick count. Returns null on success, or an error. */
    public String setTime(World world, String value) {
        long ticks;
        switch (value.toLowerCase()) {
            case "day" -> ticks = 1000L;
            case "noon" -> ticks = 6000L;
            case "night" -> ticks = 13000L;
            case "midnight" -> ticks = 18000L;
            default -> {
                try { ticks = Long.parseLong(value); }
                catch (NumberFormatException e) { return "&cUnknown time &e" + value + "&c. Use day, noon, night, midnight or ticks."; }
            }
        }
        world.setTime(ticks);
        return null;
    }

    /** Accepts clear, rain or storm. Returns null on success, or an error. */
    public String setWeather(World world, String value) {
        switch (value.toLowerCase()) {
            case "clear" -> { world.setStorm(false); world.setThundering(false); }
            case "rain" -> { world.setStorm(true); world.setThundering(false); }
            case "storm" -> { world.setStorm(true); world.setThundering(true); }
            default -> { return "&cUnknown weather &e" + value + "&c. Use clear, rain or storm."; }
        }
        return null;
    }

    public void setGameMode(Player player, GameMode mode) {
        player.setGameMode(mode);
    }
}
