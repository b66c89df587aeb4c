package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.models.TpaRequest;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.TeleportWarmup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Holds teleport requests in memory only. Expired requests are dropped whenever the list is read.
 * An accepted request starts the tpa.teleport-delay-seconds warm-up for the player who moves,
 * which moving cancels when tpa.cancel-on-move is on.
 */
public class TpaManager {

    private final EventsEnhanced plugin;
    // Oldest first; accept and deny act on the newest incoming request unless given one.
    private final List<TpaRequest> requests = new ArrayList<>();
    private final TeleportWarmup warmup;

    public TpaManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.warmup = new TeleportWarmup(plugin, "tpa", "ee.tpa.bypass.combat");
    }

    private boolean enabled() { return plugin.getConfig().getBoolean("tpa.enabled", true); }

    /** Sends a request; a newer one between the same two players replaces the old one. */
    public String request(Player requester, Player target, TpaRequest.Type type) {
        if (!enabled()) return "&cTPA is disabled.";
        if (requester.getUniqueId().equals(target.getUniqueId())) return "&cYou can't send a request to yourself.";
        requests.removeIf(r -> r.isExpired() || r.involves(requester.getUniqueId(), target.getUniqueId()));
        long timeoutSecs = Math.max(1, plugin.getConfig().getLong("tpa.request-timeout-seconds", 60L));
        requests.add(new TpaRequest(requester.getUniqueId(), target.getUniqueId(), type, timeoutSecs * 1000L));
        Msg.sendAcceptDenyPrompt(target, plugin.prefix() + "&e" + requester.getName()
                        + (type == TpaRequest.Type.TPA ? " &awants to teleport to you." : " &awants you to teleport to them.")
                        + " &7(expires in " + timeoutSecs + "s)",
                "/tpaccept", "/tpdeny");
        return null;
    }

    /** Live, unexpired requests sent to {@code target}, oldest first. */
    public List<TpaRequest> getIncomingRequests(UUID target) {
        requests.removeIf(TpaRequest::isExpired);
        List<TpaRequest> out = new ArrayList<>();
        for (TpaRequest r : requests) if (r.getTarget().equals(target)) out.add(r);
        return out;
    }

    /** The newest incoming request, or null. */
    private TpaRequest newest(Player target) {
        List<TpaRequest> incoming = getIncomingRequests(target.getUniqueId());
        return incoming.isEmpty() ? null : incoming.get(incoming.size() - 1);
    }

    /** Removes the request if it is still a live one sent to {@code target}. */
    private boolean take(Player target, TpaRequest req) {
        return req != null && !req.isExpired() && req.getTarget().equals(target.getUniqueId()) && requests.remove(req);
    }

    /** Accepts the newest incoming request and starts the warm-up. */
    public String accept(Player player) {
        return accept(player, newest(player));
    }

    /** Accepts the given incoming request and starts the warm-up. */
    public String accept(Player player, TpaRequest req) {
        if (!enabled()) return "&cTPA is disabled.";
        if (!take(player, req)) return "&cYou have no pending TPA requests.";
        Player requester = Bukkit.getPlayer(req.getRequester());
        if (requester == null) return "&cThat player is no longer online.";
        // TPA moves the requester to the accepting player; TPAHERE moves the accepting player.
        Player mover = req.getType() == TpaRequest.Type.TPA ? requester : player;
        Player dest = mover == requester ? player : requester;
        String err = blocked(mover);
        if (err != null) {
            if (mover == player) return err;
            Msg.send(mover, plugin.prefix() + err);
            return "&e" + mover.getName() + " &ccan't teleport right now.";
        }
        Msg.send(player, plugin.prefix() + "&aAccepted the TPA request from &e" + requester.getName() + "&a.");
        Msg.send(requester, plugin.prefix() + "&e" + player.getName() + " &aaccepted your TPA request.");
        startWarmup(mover, dest.getUniqueId());
        return null;
    }

    /** Denies the newest incoming request. */
    public String deny(Player player) {
        return deny(player, newest(player));
    }

    /** Denies the given incoming request. */
    public String deny(Player player, TpaRequest req) {
        if (!take(player, req)) return "&cYou have no pending TPA requests.";
        Player requester = Bukkit.getPlayer(req.getRequester());
        if (requester != null) Msg.send(requester, plugin.prefix() + "&e" + player.getName() + " &cdenied your TPA request.");
        return null;
    }

    /** Withdraws every outgoing request of {@code player}. */
    public String cancel(Player player) {
        boolean any = false;
        for (TpaRequest r : new ArrayList<>(requests)) {
            if (!r.getRequester().equals(player.getUniqueId())) continue;
            requests.remove(r);
            if (r.isExpired()) continue;
            any = true;
            Player target = Bukkit.getPlayer(r.getTarget());
            if (target != null) Msg.send(target, plugin.prefix() + "&e" + player.getName() + " &7cancelled their TPA request.");
        }
        return any ? null : "&cYou have no outgoing TPA request.";
    }

    private String blocked(Player mover) {
        if (plugin.getCrownManager().isHolderRestricted(mover)) return plugin.getCrownManager().holderBlockedMessage();
        return warmup.combatBlock(mover);
    }

    private void startWarmup(Player mover, UUID destId) {
        warmup.start(mover, () -> {
            // The destination is read now, so the mover lands where that player stands at the end.
            Player dest = Bukkit.getPlayer(destId);
            if (dest == null) { Msg.send(mover, plugin.prefix() + "&cThat player is no longer online."); return; }
            if (plugin.getCrownManager().isHolderRestricted(mover)) { Msg.send(mover, plugin.prefix() + plugin.getCrownManager().holderBlockedMessage()); return; }
            warmup.teleport(mover, dest.getLocation(), "&aTeleported to &e" + dest.getName() + "&a.");
        });
    }

    /** Cancels the pending TPA teleport if the player has moved to another block. */
    public void checkMove(Player player, Location to) {
        warmup.checkMove(player, to);
    }

    /** Drops the player's warm-up and every request they sent or received. */
    public void onPlayerQuit(Player player) {
        UUID id = player.getUniqueId();
        warmup.cancel(player);
        requests.removeIf(r -> r.getRequester().equals(id) || r.getTarget().equals(id));
    }
}
