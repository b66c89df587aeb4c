package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Tracks frozen players. This manager holds the set and notifies both the
 * target and the staff.
 */
public class FreezeManager {

    private final EventsEnhanced plugin;
    /**
     * Plain HashSet: calls are expected from one thread only.
     */
    private final Set<UUID> frozen = new HashSet<>();

    /**
     * Constructs the manager.
     */
    public FreezeManager(EventsEnhanced plugin) { this.plugin = plugin; }

    /**
     * @return {@code true} when {@code p} is currently frozen
     */
    public boolean isFrozen(Player p) { return frozen.contains(p.getUniqueId()); }

    /**
     * Marks {@code target} as frozen and notifies both. The freeze lasts
     * until {@link #unfreeze} is called or the player quits.
     */
    public void freeze(Player target, Player staff) {
        // Freezing an already frozen player still resends both messages.
        frozen.add(target.getUniqueId());
        Msg.send(target, plugin.prefix() + "&9❄ You have been &lfrozen &r&9by a staff member. Do not try to move.");
        // Staff may be null, for example when frozen by the server; then only the target is told.
        if (staff != null)
            Msg.send(staff, plugin.prefix() + "&9❄ &f" + target.getName() + " &9has been frozen.");
    }

    /**
     * Removes the freeze flag and notifies both parties. No-op if the player
     * wasn't frozen.
     */
    public void unfreeze(Player target, Player staff) {
        // Returning early keeps unfreeze messages from going to a player who was not frozen.
        if (!frozen.remove(target.getUniqueId())) return;
        Msg.send(target, plugin.prefix() + "&a❄ You have been &lunfrozen.");
        if (staff != null)
            Msg.send(staff, plugin.prefix() + "&a❄ &f" + target.getName() + " &ahas been unfrozen.");
    }

    /**
     * Clears freeze state for {@code p} on quit.
     */
    public void onPlayerQuit(Player p) { frozen.remove(p.getUniqueId()); }
}
