/*
 * Reacts to Discord member joins while the Discord manager is running by posting a templated
 * welcome message and granting a configured role. The message and the role are handled
 * independently of each other. register must be called with the JDA instance before join events
 * reach onGuildMemberJoin.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

/**
 * Sends configured welcome messages and applies auto-roles for new join events.
 */
public final class WelcomeManager extends ListenerAdapter {

    private final EventsEnhanced plugin;
    private final DiscordManager manager;

    public WelcomeManager(EventsEnhanced plugin, DiscordManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void register(JDA jda) {
        jda.addEventListener(this);
    }

    @Override
    public void onGuildMemberJoin(GuildMemberJoinEvent event) {
        // Joins that arrive while the manager is stopped are ignored entirely.
        if (!manager.isRunning()) return;
        DiscordConfig config = manager.getConfig();

        TextChannel channel = event.getGuild().getTextChannelById(config.getWelcomeChannelId());
        if (channel != null) {
            // Placeholders are replaced in order: {player} becomes a mention, {member} the plain
            // user name, and {server} the guild name.
            String message = config.getWelcomeMessage()
                    .replace("{player}", event.getUser().getAsMention())
                    .replace("{member}", event.getUser().getName())
                    .replace("{server}", event.getGuild().getName());
            // queue sends asynchronously without waiting for the result. A missing channel or role
            // only skips that one step.
            channel.sendMessage(message).queue();
        }

        Role role = event.getGuild().getRoleById(config.getAutoRoleId());
        if (role != null) {
            event.getGuild().addRoleToMember(event.getMember(), role).queue();
        }
    }
}
