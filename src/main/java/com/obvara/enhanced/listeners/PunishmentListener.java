/*
 * Enforces active bans at pre-login and active mutes in chat, passing the record's reason and its
 * formatted expiry to PunishmentManager.render together with a configurable template. When social
 * features are enabled, it also rewrites the chat format with nicknames.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.util.DurationParser;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Punishment gates: blocks banned players from logging in and muted players from chatting,
 * and applies nicknames to the chat format when social features are enabled.
 */
public class PunishmentListener implements Listener {

    private final EventsEnhanced plugin;

    public PunishmentListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Ban enforcement
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        PunishmentManager.PunishmentRecord ban =
                plugin.getPunishmentManager().getActiveBan(event.getUniqueId());
        // A null result means no active ban, and the login continues untouched.
        if (ban == null) return;

        String template = plugin.getConfig().getString("punishments.ban.kick-message",
                "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}");
        String kickMsg = PunishmentManager.render(template, ban.reason(),
                DurationParser.format(ban.expires()));
        // KICK_BANNED refuses the connection before the player joins, with the rendered text as
        // the kick message.
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, kickMsg);
    }

    // -------------------------------------------------------------------------
    // Mute enforcement
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // LOWEST priority makes this run before onChatNickname (LOW) and before ShowcaseListener's
        // default-priority handler, which ignores cancelled events, so muted chat containing
        // showcase tokens is never broadcast.
        PunishmentManager.PunishmentRecord mute =
                plugin.getPunishmentManager().getActiveMute(event.getPlayer().getUniqueId());
        if (mute == null) return;

        // The muted player still gets a private reply explaining the mute, sent directly rather
        // than through chat.
        event.setCancelled(true);
        String template = plugin.getConfig().getString("punishments.mute.message",
                "&cYou are muted!&7 Reason: &f{reason}&7 Expires: &f{expires}");
        event.getPlayer().sendMessage(PunishmentManager.render(template, mute.reason(),
                DurationParser.format(mute.expires())));
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onChatNickname(AsyncPlayerChatEvent event) {
        // This handler does not skip cancelled events, so it also rewrites the format of muted
        // messages, which are not delivered anyway.
        if (!plugin.getConfig().getBoolean("social.enabled", false)) return;
        event.setFormat(plugin.getSocialManager().applyNicknameToFormat(event.getPlayer(), event.getFormat()));
    }
}
