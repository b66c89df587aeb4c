/*
 * Keeps the end portal's open/closed switch and its timed open/close schedule in the plugin
 * config, and drives global scheduler tasks from them. Config setters save at once. Schedule
 * changes rebuild the open, close and warning tasks, and each fired task clears its own time and
 * reschedules what remains. A separate repeating task sends each online player an action-bar
 * status line with a countdown, unless that player has switched it off. load and reload stop the
 * old tasks before starting new ones, so calling them again does not stack timers.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PortalManager {

    /**
     * Pattern used both to store schedule times in config and to show them, so stored values must
     * match it to parse; precision is minutes.
     */
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private final EventsEnhanced plugin;
    /**
     * Per-player override of the action-bar counter; a player with no entry follows the config
     * default, so removing an entry resets that player rather than disabling them.
     */
    private final Map<UUID, Boolean> playerCounters = new HashMap<>();
    /**
     * Handles kept only so stopScheduledTasks and stopCounterTask can cancel the live tasks; null
     * means nothing is pending.
     */
    private SchedulerBridge.Task openTask;
    private SchedulerBridge.Task closeTask;
    private SchedulerBridge.Task openWarningTask;
    private SchedulerBridge.Task closeWarningTask;
    private SchedulerBridge.Task counterTask;

    public PortalManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // ================== Lifecycle ==================

    public void load() {
        // Stopping first makes load callable repeatedly without leaving earlier timers running
        // alongside the new ones.
        stopScheduledTasks();
        stopCounterTask();
        startScheduledTasks();
        startCounterTask();
    }

    public void unload() {
        stopScheduledTasks();
        stopCounterTask();
        // Overrides are in memory only, so after unload every player goes back to the config
        // default.
        playerCounters.clear();
    }

    // ================== Portal / Block ==================

    public boolean isPortalEnabled() {
        return plugin.getConfig().getBoolean("portal.enabled", true);
    }

    public void setPortalEnabled(boolean enabled) {
        plugin.getConfig().set("portal.enabled", enabled);
        plugin.saveConfig();
    }

    public boolean togglePortal() {
        boolean newState = !isPortalEnabled();
        setPortalEnabled(newState);
        return newState;
    }

    public boolean isBlockingEnabled() {
        return plugin.getConfig().getBoolean("portal.block-teleportation", true);
    }

    public void setBlockingEnabled(boolean enabled) {
        plugin.getConfig().set("portal.block-teleportation", enabled);
        plugin.saveConfig();
    }

    // ================== Notification Config ==================

    public boolean notificationsEnabled() {
        return plugin.getConfig().getBoolean("portal.notifications.enabled", true);
    }

    public boolean soundEnabled() {
        return plugin.getConfig().getBoolean("portal.notifications.sound.enabled", true);
    }

    public void setSoundEnabled(boolean enabled) {
        plugin.getConfig().set("portal.notifications.sound.enabled", enabled);
        plugin.saveConfig();
    }

    public String getSoundType() {
        return plugin.getConfig().getString("portal.notifications.sound.type", "ENTITY_ENDERMAN_TELEPORT");
    }

    public void setSoundType(String sound) {
        plugin.getConfig().set("portal.notifications.sound.type", sound);
        plugin.saveConfig();
    }

    public float getSoundVolume() {
        return (float) plugin.getConfig().getDouble("portal.notifications.sound.volume", 1.0);
    }

    public float getSoundPitch() {
        return (float) plugin.getConfig().getDouble("portal.notifications.sound.pitch", 1.0);
    }

    public int getWarningMinutes() {
        return plugin.getConfig().getInt("portal.schedule.notifications.warning-minutes", 5);
    }

    public boolean scheduleNotificationsEnabled() {
        return plugin.getConfig().getBoolean("portal.schedule.notifications.enabled", true);
    }

    public boolean counterEnabledByDefault() {
        return plugin.getConfig().getBoolean("portal.counter.enabled-by-default", true);
    }

    public void setCounterEnabledByDefault(boolean enabled) {
        plugin.getConfig().set("portal.counter.enabled-by-default", enabled);
        plugin.saveConfig();
    }

    public int getCounterInterval() {
        // Clamped to at least one tick, so 0 or -5 in config both give a period of 1; the raw
        // value is still stored as written.
        return Math.max(1, plugin.getConfig().getInt("portal.counter.update-interval-ticks", 20));
    }

    public void setCounterInterval(int ticks) {
        plugin.getConfig().set("portal.counter.update-interval-ticks", ticks);
        plugin.saveConfig();
        // Restarts the running timer because its period is fixed when the task is created.
        startCounterTask();
    }

    public String getCounterFormat() {
        return plugin.getConfig().getString("portal.counter.format", "&6End Portal: {status}");
    }

    // ================== Scheduling ==================

    public LocalDateTime getScheduledOpenTime() {
        return getTime("portal.schedule.open-time");
    }

    public LocalDateTime getScheduledCloseTime() {
        return getTime("portal.schedule.close-time");
    }

    public void scheduleOpen(LocalDateTime time) {
        setTime("portal.schedule.open-time", time);
        // Rebuilds both open and close tasks, not only the one just changed, since
        // startScheduledTasks cancels everything first.
        startScheduledTasks();
    }

    public void scheduleClose(LocalDateTime time) {
        setTime("portal.schedule.close-time", time);
        startScheduledTasks();
    }

    public void cancelSchedule() {
        setTime("portal.schedule.open-time", null);
        setTime("portal.schedule.close-time", null);
        // Only the schedule tasks are stopped; the counter keeps running and then shows no
        // countdown.
        stopScheduledTasks();
    }

    private LocalDateTime getTime(String path) {
        String value = plugin.getConfig().getString(path);
        // An absent value, a blank one or the literal text "null" all mean unscheduled.
        if (value == null || value.isBlank() || value.equalsIgnoreCase("null")) return null;
        try {
            return LocalDateTime.parse(value, DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            // A value that fails to parse is logged and then treated as unscheduled, so a bad
            // entry never throws to callers.
            plugin.getLogger().warning("Invalid portal schedule at " + path + ": " + value);
            return null;
        }
    }

    private void setTime(String path, LocalDateTime time) {
        // Storing null clears the entry, which getTime reads back as unscheduled.
        plugin.getConfig().set(path, time == null ? null : time.format(DATE_FORMATTER));
        plugin.saveConfig();
    }

    public String getFormattedOpenTime() {
        return formatTime(getScheduledOpenTime());
    }

    public String getFormattedCloseTime() {
        return formatTime(getScheduledCloseTime());
    }

    private String formatTime(LocalDateTime time) {
        return time == null ? "Not scheduled" : time.format(DATE_FORMATTER);
    }

    public String getTimeUntilOpen() {
        return timeRemaining(getScheduledOpenTime());
    }

    public String getTimeUntilClose() {
        return timeRemaining(getScheduledCloseTime());
    }

    private String timeRemaining(LocalDateTime time) {
        if (time == null) return "Not scheduled";
        long seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), time);
        // Times at or before now report "Passed" instead of a negative duration.
        if (seconds <= 0) return "Passed";

        // Splits total seconds into units; for example 90061 seconds gives 1 day, remainder 3661,
        // then 1 hour, remainder 61, then 1 minute and 1 second, shown as "1d 1h 1m 1s".
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder result = new StringBuilder();
        if (days > 0) result.append(days).append("d ");
        // Leading zero units are dropped, but once a larger unit appears every smaller one is
        // shown, so 3600 seconds reads "1h 0m 0s"; seconds always appear.
        if (hours > 0 || days > 0) result.append(hours).append("h ");
        if (minutes > 0 || hours > 0 || days > 0) result.append(minutes).append("m ");
        result.append(seconds).append("s");
        return result.toString();
    }

    // ================== Task Scheduling ==================

    public void startScheduledTasks() {
        stopScheduledTasks();
        LocalDateTime open = getScheduledOpenTime();
        LocalDateTime close = getScheduledCloseTime();

        if (open != null) scheduleTask(open, true);
        if (close != null) scheduleTask(close, false);
    }

    private void scheduleTask(LocalDateTime when, boolean open) {
        long seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), when);
        // A time already in the past gets no task and no warning; zero seconds still runs on the
        // next tick.
        if (seconds < 0) return;

        // Delay is whole seconds converted at 20 ticks per second.
        SchedulerBridge.Task task = SchedulerBridge.runGlobalDelayed(plugin, () -> {
            setPortalEnabled(open);
            // Clearing the fired time stops it from being scheduled again on the next load or
            // reschedule.
            setTime(open ? "portal.schedule.open-time" : "portal.schedule.close-time", null);
            Msg.broadcast(plugin.prefix() + (open ? "&aEnd Portal is now open!" : "&cEnd Portal is now closed."));
            // Rescheduling here recreates the task for the other time, if one is still set.
            startScheduledTasks();
        }, seconds * 20L);

        if (open) openTask = task;
        else closeTask = task;

        // Warnings are only set up for a time that got a main task.
        if (scheduleNotificationsEnabled()) {
            scheduleWarning(when, open);
        }
    }

    private void scheduleWarning(LocalDateTime when, boolean open) {
        // If the warning lead is longer than the time left, e.g. a close 3 minutes away with a
        // 5-minute lead, the warning time is already past and is skipped.
        LocalDateTime warningTime = when.minusMinutes(getWarningMinutes());
        long seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), warningTime);
        if (seconds < 0) return;

        // The minute count is read again when the warning fires, and "minute" is singular only
        // when it equals 1.
        SchedulerBridge.Task task = SchedulerBridge.runGlobalDelayed(plugin, () -> Msg.broadcast(plugin.prefix()
                + (open ? "&eEnd Portal opens in &f" : "&eEnd Portal closes in &f")
                + getWarningMinutes() + " minute" + (getWarningMinutes() == 1 ? "" : "s") + "&e."), seconds * 20L);

        // Open and close warnings are kept apart so both can be cancelled
        if (open) openWarningTask = task;
        else closeWarningTask = task;
    }

    public void stopScheduledTasks() {
        // Each handle is nulled after cancelling so repeated calls do nothing.
        if (openTask != null) { openTask.cancel(); openTask = null; }
        if (closeTask != null) { closeTask.cancel(); closeTask = null; }
        if (openWarningTask != null) { openWarningTask.cancel(); openWarningTask = null; }
        if (closeWarningTask != null) { closeWarningTask.cancel(); closeWarningTask = null; }
    }

    // ================== Counter ==================

    public boolean isCounterEnabled(Player player) {
        // The default is read from config on each call, so changing it affects every player
        // without an override.
        return playerCounters.getOrDefault(player.getUniqueId(), counterEnabledByDefault());
    }

    public void setCounterEnabled(Player player, boolean enabled) {
        playerCounters.put(player.getUniqueId(), enabled);
    }

    public boolean toggleCounter(Player player) {
        boolean newState = !isCounterEnabled(player);
        setCounterEnabled(player, newState);
        return newState;
    }

    public void removePlayer(Player player) {
        playerCounters.remove(player.getUniqueId());
    }

    public String getCounterMessage() {
        boolean open = isPortalEnabled();
        String format = getCounterFormat();
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("status", open ? "&aOpen" : "&cClosed");

        // An open portal counts down to its close time and a closed one to its open time.
        LocalDateTime next = open ? getScheduledCloseTime() : getScheduledOpenTime();
        if (next != null) {
            placeholders.put("time", timeRemaining(next));
            // With a countdown the format-with-time key is used, falling back to the base format
            // with " &7({time})" appended.
            format = plugin.getConfig().getString("portal.counter.format-with-time", format + " &7({time})");
        }

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Only {status} and {time} are replaced; {time} stays literal in a format when no
            // countdown is set.
            format = format.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return Msg.c(format);
    }

    public void startCounterTask() {
        stopCounterTask();
        // The message is built once per run and shared by every player; the first run has no
        // delay.
        counterTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            String msg = getCounterMessage();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!isCounterEnabled(player)) continue;
                Msg.sendActionBar(player, Msg.component(msg));
            }
        }, 0L, getCounterInterval());
    }

    public void stopCounterTask() {
        if (counterTask != null) {
            counterTask.cancel();
            counterTask = null;
        }
    }

    public void reload() {
        load();
    }
}
