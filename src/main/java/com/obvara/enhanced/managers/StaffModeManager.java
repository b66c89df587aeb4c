/*
 * Tracks which players are in staff mode and applies or reverts their personal settings from
 * StaffDataManager as they enter or leave it. Entering records the player's prior game mode, and OP
 * status under auto-OP, in memory and optionally snapshots location and inventory. It then
 * applies vanish, flight, spectator mode, a tab prefix and auto-OP. Leaving reverses these and
 * flushes staff data to disk. All session state lives in in-memory sets and maps keyed by UUID,
 * while the toggles themselves are persisted. Event auto-vanish is tracked separately so it only
 * undoes vanish it applied itself.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.menus.MainStaffMenu;
import com.obvara.enhanced.hooks.TabPrefixHook;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffModeManager {

    private final EventsEnhanced plugin;
    /**
     * Membership here is exactly what isStaffMode checks, and most other methods return early or
     * branch on it.
     */
    private final Set<UUID> activeStaff = new HashSet<>();
    /**
     * Holds only players vanished by applyEventVanishFor. This lets the end of an event unvanish
     * them without touching players who were already vanished by their own setting.
     */
    private final Set<UUID> eventVanished = new HashSet<>();

    /**
     * Delegates to persisted toggles, so the flag outlives staff mode and restarts.
     */
    public boolean isQuickManagerEnabled(Player p) { return plugin.getStaffDataManager().isQuickManagerOn(p.getUniqueId()); }
    public void setQuickManagerEnabled(Player p, boolean enabled) { plugin.getStaffDataManager().setQuickManagerOn(p.getUniqueId(), enabled); }

    /**
     * Game mode captured on entry. It is restored on exit and when noclip is turned off
     * mid-session.
     */
    private final Map<UUID, GameMode> originalGameModes = new HashMap<>();
    // Remembers whether the player was already OP before staff mode, so only
    // OP granted by auto-OP is revoked when staff mode is disabled.
    private final Map<UUID, Boolean> wasOpBeforeStaffMode = new HashMap<>();
    /**
     * Players whose location or inventory was saved on entry. Exit restores only these, whatever
     * the toggles say by then.
     */
    private final Set<UUID> savedLocationOnEntry = new HashSet<>();
    private final Set<UUID> savedInventoryOnEntry = new HashSet<>();

    public StaffModeManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public boolean isStaffMode(Player p) {
        return activeStaff.contains(p.getUniqueId());
    }

    /**
     * Not a true toggle: a player already in staff mode gets the menu instead, so leaving has to
     * go through disableStaffMode directly.
     */
    public void toggleStaffMode(Player p) {
        if (isStaffMode(p)) {
            new MainStaffMenu(plugin, p).open();
        } else {
            enableStaffMode(p);
        }
    }

    private void enableStaffMode(Player p) {
        UUID uuid = p.getUniqueId();
        StaffDataManager data = plugin.getStaffDataManager();

        // Captured before the noclip step switches the player to SPECTATOR; otherwise SPECTATOR
        // would be recorded as the original mode.
        originalGameModes.put(uuid, p.getGameMode());

        if (data.isSaveLocation(uuid)) {
            data.saveLocation(uuid, p.getLocation());
            savedLocationOnEntry.add(uuid);
        }

        // The inventory is cleared only after a copy has been placed in the in-memory data tree,
        // and only when saving is enabled.
        if (data.isSaveInventory(uuid)) {
            data.saveInventory(uuid, p.getInventory().getContents());
            savedInventoryOnEntry.add(uuid);
            p.getInventory().clear();
        }

        if (data.isVanish(uuid)) plugin.getVanishManager().vanish(p);

        if (data.isFly(uuid)) {
            p.setAllowFlight(true);
            p.setFlying(true);
        }

        if (data.isNoClip(uuid)) {
            p.setGameMode(GameMode.SPECTATOR);
        }

        if (data.isPrefix(uuid)) {
            TabPrefixHook.setPrefix(p, "&7[STAFF]");
        }

        // Auto-OP: promote the player only if they are not already OP, and
        // remember their prior status so it can be reverted on exit.
        boolean wasAlreadyOp = p.isOp();
        // Prior OP status is recorded only when auto-OP is on at entry, so disableStaffMode revokes
        // exactly the OP granted here, even if the toggle changes during the session.
        if (data.isAutoOp(uuid)) wasOpBeforeStaffMode.put(uuid, wasAlreadyOp);
        if (data.isAutoOp(uuid) && !wasAlreadyOp) {
            p.setOp(true);
        }

        // Added before the event check because applyEventVanishFor returns early for anyone not
        // yet in activeStaff.
        activeStaff.add(uuid);

        // Handles entering staff mode mid-event. If a hunt or crown event is already running, the
        // player is vanished now, provided their auto_vanish_events toggle is on.
        if (plugin.getHuntManager().isActive() || plugin.getCrownManager().isActive()) {
            applyEventVanishFor(p, true);
        }

        Msg.send(p, plugin.prefix() + "&aStaff Mode Enabled!");

        new MainStaffMenu(plugin, p).open();
    }

    public void disableStaffMode(Player p) {
        UUID uuid = p.getUniqueId();
        StaffDataManager data = plugin.getStaffDataManager();

        // Removed first so isStaffMode is false for the rest of the exit. Event-vanish tracking is
        // dropped because the unvanish below clears vanish whatever its source.
        activeStaff.remove(uuid);
        eventVanished.remove(uuid);
        plugin.getVanishManager().unvanish(p);

        p.setAllowFlight(false);
        p.setFlying(false);
        TabPrefixHook.clearPrefix(p);

        // Revoke OP only when auto-OP was on at entry and the player was not OP before
        // staff mode was enabled.
        boolean wasAlreadyOpBeforeStaff = wasOpBeforeStaffMode.getOrDefault(uuid, true);
        // Example: a non-OP with auto-OP on was promoted on entry and stored false, so OP is
        // removed here. An existing OP stored true and keeps OP; with auto-OP off at entry nothing
        // was stored and OP is left alone.
        if (!wasAlreadyOpBeforeStaff) p.setOp(false);
        wasOpBeforeStaffMode.remove(uuid);

        // Either the server-wide setting or the player's own toggle forces SURVIVAL. Only
        // otherwise is the recorded mode restored, and nothing changes if no mode was recorded.
        if (plugin.getConfig().getBoolean("server-controls.auto-gamemode", false)
                || data.isForceSurvivalOnExit(uuid)) {
            p.setGameMode(GameMode.SURVIVAL);
        } else {
            GameMode original = originalGameModes.remove(uuid);
            if (original != null) p.setGameMode(original);
        }

        // Teleports back through SchedulerBridge, and is skipped when entry stored no location.
        if (savedLocationOnEntry.remove(uuid)) {
            Location saved = data.getSavedLocation(uuid);
            if (saved != null) SchedulerBridge.teleportAsync(p, saved);
        }

        if (savedInventoryOnEntry.remove(uuid)) {
            // Replaces the current contents with the snapshot taken on entry, and is skipped when
            // entry saved nothing.
            ItemStack[] saved = data.getSavedInventory(uuid);
            if (saved != null) p.getInventory().setContents(saved);
        }

        // Async flush of staff data, written from a snapshot taken by StaffDataManager on this
        // thread.
        data.saveToDisk();

        Msg.send(p, plugin.prefix() + "&cStaff Mode Disabled.");
    }

    /**
     * Reapplies the current toggles to a player already in staff mode, turning each feature on or
     * off to match. It does nothing outside staff mode.
     */
    public void applyPersonalSettings(Player p) {
        if (!isStaffMode(p)) return;
        StaffDataManager data = plugin.getStaffDataManager();
        UUID uuid = p.getUniqueId();

        if (data.isVanish(uuid)) plugin.getVanishManager().vanish(p);
        else plugin.getVanishManager().unvanish(p);

        if (data.isFly(uuid)) {
            p.setAllowFlight(true);
            p.setFlying(true);
        } else {
            p.setFlying(false);
            p.setAllowFlight(false);
        }

        if (data.isNoClip(uuid)) {
            p.setGameMode(GameMode.SPECTATOR);
        } else if (p.getGameMode() == GameMode.SPECTATOR) {
            // When noclip is off, a spectator returns to the mode recorded on entry, or SURVIVAL
            // if none was recorded. A non-spectator keeps their current mode.
            p.setGameMode(originalGameModes.getOrDefault(uuid, GameMode.SURVIVAL));
        }

        if (data.isPrefix(uuid)) TabPrefixHook.setPrefix(p, "&7[STAFF]");
        else TabPrefixHook.clearPrefix(p);
    }

    /**
     * Called with true when an event starts and false when it ends. Non-staff players are filtered
     * out inside applyEventVanishFor.
     */
    public void applyEventVanish(boolean eventStarted) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            applyEventVanishFor(p, eventStarted);
        }
    }

    private void applyEventVanishFor(Player p, boolean eventStarted) {
        UUID uuid = p.getUniqueId();
        if (!isStaffMode(p)) return;
        StaffDataManager data = plugin.getStaffDataManager();
        if (!data.isAutoVanishEvent(uuid)) return;

        if (eventStarted) {
            // Players who are already vanished are not added to eventVanished, so the end of the
            // event leaves them vanished.
            if (!plugin.getVanishManager().isVanished(p)) {
                plugin.getVanishManager().vanish(p);
                eventVanished.add(uuid);
            }
        } else {
            // remove returns true only if this manager vanished the player for the event.
            if (eventVanished.remove(uuid)) {
                plugin.getVanishManager().unvanish(p);
            }
        }
    }
}
