/*
 * Answers the /staff slash command only inside a guild and only for that guild's owner. After
 * those checks it defers an ephemeral reply, builds the viewer link on the server's global
 * scheduler, and edits the deferred reply with either the link or a configuration hint.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import com.obvara.enhanced.util.SchedulerBridge;

/**
 * Owner-only /staff slash command that hands back the live dashboard viewer
 * link for this server, pre-filling its address. Response is ephemeral — only
 * the person who ran it ever sees the URL.
 */
public final class DashboardLinkCommandListener extends ListenerAdapter {

    private final EventsEnhanced plugin;

    public DashboardLinkCommandListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        // Every slash-command interaction reaches each registered listener, so other command names
        // return here untouched.
        if (!"staff".equals(event.getName())) return;
        if (!event.isFromGuild() || event.getGuild() == null) {
            event.reply("This command only works inside a Discord server.").setEphemeral(true).queue();
            return;
        }
        if (event.getGuild().getOwnerIdLong() != event.getUser().getIdLong()) {
            event.reply("Only the Discord server owner can use this.").setEphemeral(true).queue();
            return;
        }
        // Deferring acknowledges the interaction at once. The link is then built on the server's
        // scheduler and filled into the reply through the hook.
        event.deferReply(true).queue(hook -> SchedulerBridge.runGlobal(plugin, () -> {
            String link = plugin.getControlApiServer().buildViewerLink();
            // Null means the control API couldn't assemble a link from its configuration, so the
            // owner gets the setup hint instead.
            if (link == null) {
                hook.editOriginal("web-control isn't fully configured yet (relay-url, dashboard-page-url, or server-address missing) — check config.yml.").queue();
                return;
            }
            hook.editOriginal("Your live server control panel: " + link
                    + "\n\nThis link isn't a secret by itself (it just auto-fills your server's address) — each staff member still needs to log in with their own Minecraft username and password to see anything live.").queue();
        }));
    }
}
