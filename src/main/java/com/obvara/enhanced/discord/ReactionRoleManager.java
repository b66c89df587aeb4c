/*
 * Loads reaction-role mappings from two config forms into a shared list, registers itself as a JDA
 * listener, and then grants or revokes a role whenever a reaction is added or removed. Each
 * reaction event is checked against the mappings in load order by message, channel, guild and
 * emoji name, and only the first match acts. Every mapping takes the single configured guild ID,
 * and IDs that fail to parse become 0, so a 0 guild ID means no mapping can match. register must
 * run before reaction events are expected, and each call replaces the previous mappings.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.UserSnowflake;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionRemoveEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Adds/removes configured reaction roles on emoji add/remove events.
 */
public final class ReactionRoleManager extends ListenerAdapter {

    private final EventsEnhanced plugin;
    private final DiscordManager manager;
    // Copy-on-write: register refills it on reload while JDA threads read it.
    private final List<ReactionRole> roles = new CopyOnWriteArrayList<>();

    public ReactionRoleManager(EventsEnhanced plugin, DiscordManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    /** Registers listener and loads current role mappings. */
    public void register(JDA jda) {
        // Clearing first makes a reload replace the old mappings instead of appending duplicates
        // after them.
        roles.clear();

        // Section-based entries.
        for (ConfigurationSection s : manager.getConfig().getReactionRoleSections()) {
            // Missing or non-numeric IDs become 0 through parse, so an incomplete section still
            // loads but never matches a real message.
            roles.add(new ReactionRole(
                parse(s.getString("message-id")),
                parse(s.getString("channel-id")),
                s.getString("emoji", "✅"),
                parse(s.getString("role-id")),
                manager.getConfig().getGuildId()
            ));
        }

        // Map-list entries; emoji defaults to a check mark when omitted.
        for (Map<?, ?> m : manager.getConfig().getReactionRoleMaps()) {
            // A missing key gives String.valueOf the text "null", which parse turns into 0, so
            // only the emoji needs an explicit null check.
            Object emoji = m.get("emoji");
            String emojiName = emoji == null ? "✅" : String.valueOf(emoji);
            roles.add(new ReactionRole(
                parse(String.valueOf(m.get("message-id"))),
                parse(String.valueOf(m.get("channel-id"))),
                emojiName,
                parse(String.valueOf(m.get("role-id"))),
                manager.getConfig().getGuildId()
            ));
        }

        jda.addEventListener(this);
        // This only logs a warning; loading still completes and the listener stays registered.
        if (!roles.isEmpty() && manager.getConfig().getGuildId() == 0L) {
            plugin.getLogger().warning("[Discord] Reaction roles are configured but discord.guild-id is unset (0) — no reaction role will ever apply until it's set to your real server's ID.");
        }
    }

    @Override
    public void onMessageReactionAdd(MessageReactionAddEvent event) {
        // The add path and the remove path share apply and differ only in the final flag.
        apply(event.getMessageIdLong(), event.getChannel().getIdLong(), event.getGuild().getIdLong(),
            event.getEmoji().getName(), event.getUserIdLong(), true);
    }

    @Override
    public void onMessageReactionRemove(MessageReactionRemoveEvent event) {
        apply(event.getMessageIdLong(), event.getChannel().getIdLong(), event.getGuild().getIdLong(),
            event.getEmoji().getName(), event.getUserIdLong(), false);
    }

    private void apply(long messageId, long channelId, long guildId, String emojiName,
                       long userId, boolean add) {
        JDA jda = manager.getJda();
        // Events are dropped while JDA is not yet available or when the bot cannot see the event's
        // guild.
        if (jda == null || jda.getGuildById(guildId) == null) return;

        for (ReactionRole rr : roles) {
            // The emoji comparison ignores case and uses only the emoji name, so the same name on
            // a different custom emoji would also match.
            if (rr.messageId != messageId || rr.channelId != channelId || rr.guildId != guildId
                || !rr.emoji.equalsIgnoreCase(emojiName)) {
                continue;
            }

            Role role = jda.getRoleById(rr.roleId);
            // A mapping whose role cannot be found ends the search, and later mappings for the
            // same reaction are not tried.
            if (role == null) return;

            if (add) {
                jda.getGuildById(guildId).addRoleToMember(UserSnowflake.fromId(userId), role).queue();
            } else {
                jda.getGuildById(guildId).removeRoleFromMember(UserSnowflake.fromId(userId), role).queue();
            }
            // Only the first matching mapping is applied per event.
            return;
        }
    }

    /**
     * Any null or non-numeric text becomes 0L, so "123" gives 123 and "abc" gives 0.
     */
    private static long parse(String value) {
        try { return Long.parseLong(value == null ? "0" : value); }
        catch (NumberFormatException ignored) { return 0L; }
    }

    /** Message/emoji/role tuple. */
    private record ReactionRole(long messageId, long channelId, String emoji, long roleId, long guildId) {}
}
