/*
 * Relays chat both ways between the game and configured Discord channels, acting as a Bukkit
 * listener for outgoing chat and a JDA listener for incoming messages. Each direction checks the
 * manager's running flag and the chat-link switch on every event, and rereads formats and channel
 * ids from the Discord config each time.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * MC chat -> Discord channel (async chat event) and Discord channel -> MC broadcast.
 * Registered/unregistered with the bot's lifecycle so disabling Discord stops it.
 */
public final class ChatLinkManager extends ListenerAdapter implements Listener {

    private static final java.util.regex.Pattern DC_TO_MC_PLACEHOLDER = java.util.regex.Pattern.compile("\\{(author|message)}");

    private final EventsEnhanced plugin;
    private final DiscordManager manager;

    public ChatLinkManager(EventsEnhanced plugin, DiscordManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void register(JDA jda) {
        jda.addEventListener(this);
        unregister(); // avoid double-registering the MC listener
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void unregister() {
        HandlerList.unregisterAll(this);
    }

    /**
     * With ignoreCancelled, chat that another plugin cancelled is never relayed. This handler runs
     * on the async chat thread and only queues JDA requests.
     */
    @EventHandler(ignoreCancelled = true)
    public void onAsyncChat(AsyncPlayerChatEvent event) {
        if (!manager.isRunning() || !manager.getConfig().isChatLinkEnabled()) return;

        String message = event.getMessage();
        String prefix = manager.getConfig().getMcToDcPrefix();
        // Messages that start with the prefix (default "!") stay in-game, while a null or empty
        // prefix lets every message through.
        if (prefix != null && !prefix.isEmpty() && message.startsWith(prefix)) return;

        // {player} is replaced first, so a chat message that itself contains {player} is sent as
        // typed.
        String formatted = manager.getConfig().getMcToDcFormat()
                .replace("{player}", event.getPlayer().getName())
                .replace("{message}", message);
        for (long channelId : manager.getConfig().getMcToDcChannelIds()) {
            TextChannel channel = manager.getJda().getTextChannelById(channelId);
            // Ids that don't resolve to a text channel the bot can see are skipped.
            if (channel != null) channel.sendMessage(formatted).queue();
        }
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Ignoring bot authors stops the bot's own relayed posts from being echoed back into the
        // game.
        if (!manager.isRunning() || event.getAuthor().isBot() || !event.isFromGuild()) return;
        if (!manager.getConfig().isChatLinkEnabled()) return;
        if (!manager.getConfig().getDcToMcChannelIds().contains(event.getChannel().getIdLong())) return;

        // Uses the server nickname when the author is available as a guild member, and the account
        // name otherwise.
        String author = event.getMember() == null ? event.getAuthor().getName() : event.getMember().getEffectiveName();
        String message = event.getMessage().getContentDisplay();
        // One pass, so a placeholder inside the name or the message stays as typed.
        String formatted = DC_TO_MC_PLACEHOLDER.matcher(manager.getConfig().getDcToMcFormat())
                .replaceAll(m -> java.util.regex.Matcher.quoteReplacement("author".equals(m.group(1)) ? author : message));
        // JDA delivers events on its own threads, so the broadcast is handed to the server's
        // global scheduler.
        SchedulerBridge.runGlobal(plugin, () -> Msg.broadcast(formatted));
    }
}
