package com.obvara.enhanced.api.event;

import com.obvara.enhanced.managers.KitManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event carrying a player, the kit given to them, and whether staff gave it.
 * It is asynchronous when created off the primary thread.
 * <p>Example:
 * <pre>{@code
 * @EventHandler
 * public void onKitGiven(KitGivenEvent event) {
 *     Player player = event.getPlayer();
 *     KitManager.Kit kit = event.getKit();
 *
 *     if (kit == null) {
 *         return;
 *     }
 *
 *     if (event.isStaffGiven()) {
 *         // kit was given by staff
 *     } else {
 *         // kit was claimed by the player
 *     }
 * }
 * }</pre>
 */
public class KitGivenEvent extends Event {
    /**
     * One shared handler list per event class, as Bukkit requires; both accessors must return this
     * same instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final KitManager.Kit kit;
    private final boolean staffGiven;

    /**
     * Kit may be null; listeners should check it, as the class example does.
     */
    public KitGivenEvent(Player player, KitManager.Kit kit, boolean staffGiven) {
        // Bukkit rejects a synchronous event fired off the main thread, so the async flag follows
        // whichever thread builds the event.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.kit = kit;
        this.staffGiven = staffGiven;
    }

    // Player that received the kit.
    public Player getPlayer() {
        return player;
    }

    // Kit that was given to the player.
    public KitManager.Kit getKit() {
        return kit;
    }

    /**
     * {@code true} when staff gave the kit, {@code false} when the player
     * claimed it.
     */
    public boolean isStaffGiven() {
        return staffGiven;
    }

    /**
     * Must return the same list as getHandlerList so registered listeners receive this event.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    // Bukkit HandlerList accessor for listeners.
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
