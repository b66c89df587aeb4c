package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * GeneralListener — player join/quit/move housekeeping.
 *
 *   Join:  stats, vanish management, hunt/crown effects
 *   Quit:  cleanup for all player-state managers
 *   Move:  freeze check and delegation to managers for movement cancellation
 */
public class GeneralListener implements Listener {

    private final EventsEnhanced plugin;

    public GeneralListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // ── Join ─────────────────────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Notify stats tracking
        plugin.getStatsManager().onPlayerJoin(player);

        // Auto-vanish staff on join if configured
        if (plugin.getConfig().getBoolean("server-controls.auto-vanish-join", false)
                && plugin.getRankManager().hasStaffAccess(player)) {
            // Vanish happens before applyTo below, so the joining staff member is already hidden
            // when the visibility state is applied.
            plugin.getVanishManager().vanish(player);
        }

        // Broadcast staff join if configured
        if (plugin.getConfig().getBoolean("server-controls.broadcast-join", false)
                && plugin.getRankManager().hasStaffAccess(player)) {
            // This replaces the default join message only for staff. Other players keep the
            // server's own message.
            event.setJoinMessage(Msg.c(plugin.prefix() + "&eStaff member &f"
                    + player.getName() + " &ejoined the server."));
        }

        // Apply current vanish state to the joining player
        plugin.getVanishManager().applyTo(player);

        // Re-apply effects for players who rejoin mid-hunt/mid-crown.
        plugin.getHuntManager().onPlayerJoin(player);
        // HuntListener also forwards join to HuntManager.onPlayerJoin, so the hunt join hook runs
        // twice per join. It must tolerate being called again.
        plugin.getCrownManager().onPlayerJoin(player);
    }

    // ── Staff god-mode damage protection (HIGHEST) ───────────────────────────
    //
    // Staff in staff mode with god-mode enabled, and players with /god on,
    // are invulnerable to all damage sources.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onStaffDamage(org.bukkit.event.entity.EntityDamageEvent event) {
        // Only players are protected; mobs and other entities take damage as usual. HIGHEST runs
        // after most other plugins, so this cancel overrides their changes.
        if (!(event.getEntity() instanceof Player player)) return;

        // Auto god-mode: only when actually in staff mode
        if (plugin.getStaffModeManager().isStaffMode(player)
                && plugin.getStaffDataManager().isGodMode(player.getUniqueId())) {
            // The staff-mode check comes first, so god-mode data alone protects no one outside
            // staff mode.
            event.setCancelled(true);
            return;
        }

        // /god toggle: applies regardless of staff mode
        if (plugin.getPlayerUtilityManager().isGod(player)) {
            event.setCancelled(true);
        }
    }

    // ── Quit ─────────────────────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Cleanup per-player state to prevent leaks
        plugin.getTpaManager().onPlayerQuit(player);
        // Each manager drops its own per-player state. The order does not matter, since no call
        // here reads another's result.
        plugin.getHomeManager().onPlayerQuit(player);
        plugin.getSpawnManager().onPlayerQuit(player);
        plugin.getRtpManager().onPlayerQuit(player);
        plugin.getTeamManager().onPlayerQuit(player);
        plugin.getGuiManager().unregister(player);
        plugin.getStatsManager().onPlayerQuit(player);
        plugin.getFreezeManager().onPlayerQuit(player);
        // PortalManager uses removePlayer rather than onPlayerQuit. It is still per-player
        // cleanup.
        plugin.getPortalManager().removePlayer(player);
        plugin.getWarpManager().onPlayerQuit(player);
        plugin.getBackManager().onPlayerQuit(player);
        plugin.getSocialManager().onPlayerQuit(player);
        plugin.getPlayerUtilityManager().onPlayerQuit(player);
    }

    // ── Move (usability logic) ───────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Skip if just head/rotation movement (no block change)
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
            && event.getFrom().getBlockY() == event.getTo().getBlockY()
            && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;

        // Only moves that change block coordinates reach this point. Turning the head while frozen
        // is still allowed and sends no message.
        Player player = event.getPlayer();

        // Freeze check — cancel all movement for frozen players
        if (plugin.getFreezeManager().isFrozen(player)) {
            event.setCancelled(true);
            // This message is sent on every block-changing move attempt. A frozen player who keeps
            // pushing forward gets it repeatedly.
            Msg.send(player, plugin.prefix() + "&9❄ You are frozen. You cannot move.");
            return;
        }

        // Delegate to each manager — each checks its own cancel condition
        plugin.getTpaManager().checkMove(player, event.getTo());
        plugin.getHomeManager().checkMove(player, event.getTo());
        plugin.getSpawnManager().checkMove(player, event.getTo());
        plugin.getRtpManager().checkMove(player, event.getTo());
        plugin.getWarpManager().checkMove(player, event.getTo());
    }

    // ── Command block while frozen ──────────────────────────────────────────

    /**
     * Prevents frozen players from running commands.
     * Allow-listed commands: /staff, /msg, /r, /tell, /helpop.
     * All other commands are cancelled and the player is notified.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCommand(org.bukkit.event.player.PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getFreezeManager().isFrozen(player)) return;

        String msg = event.getMessage();
        // The leading "/" is dropped and only the first word is kept, in lower case. For example,
        // "/MSG bob hi" becomes "msg". A bare "/" gives an empty label, which is then blocked.
        String label = msg.length() > 1 ? msg.substring(1).split(" ")[0].toLowerCase() : "";

        // Allow-listed commands stay usable while frozen
        if (java.util.List.of("staff", "msg", "r", "tell", "helpop").contains(label)) return;

        event.setCancelled(true);
        Msg.send(player, plugin.prefix() + "&cYou cannot use commands while frozen.");
    }

    // ── Team chat interception ──────────────────────────────────────────────

    /**
     * Intercepts chat messages from players with team-chat mode enabled.
     * Cancels the global chat event and routes the message only to team members,
     * sent on the global scheduler.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        var teamMgr = plugin.getTeamManager();
        if (!teamMgr.isInTeamChat(player)) return;

        // Cancelling the event hides the message from global chat. Delivery to the team then
        // happens on the global scheduler, because this event fires off the main thread.
        event.setCancelled(true);
        var msg = Msg.component(event.getMessage()); // Paper Component
        SchedulerBridge.runGlobal(plugin, () -> teamMgr.sendTeamMessage(player, msg));
    }
}
