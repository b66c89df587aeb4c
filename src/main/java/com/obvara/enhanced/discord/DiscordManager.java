/*
 * Owns the JDA bot's lifecycle. start() validates config, connects and waits for the gateway, then
 * attaches the listeners for enabled features, registers guild slash commands, and schedules the
 * status-rename and link-cleanup timers. stop() cancels those timers, shuts the client down and
 * removes the Bukkit chat handler. The volatile running flag is set once the bot is ready and
 * cleared first on stop; ChatLinkManager and the status task check it before acting. The feature
 * managers are created once in the constructor and reused across restarts.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import com.obvara.enhanced.util.SchedulerBridge;

import org.bukkit.Bukkit;

/**
 * Start/stop lifecycle for the embedded JDA bot. Safe to construct and let idle
 * when Discord is disabled in config. A bot that fails to log in (bad token,
 * bad network) only logs an error — it never throws into the server thread.
 */
public final class DiscordManager {

    /**
     * Ten minutes in milliseconds (10 × 60 × 1000 = 600000); updateStatusChannel waits at least
     * this long after its last successful rename.
     */
    private static final long MIN_STATUS_RENAME_INTERVAL_MILLIS = 10L * 60L * 1000L;

    private final EventsEnhanced plugin;
    private final DiscordConfig config;
    private final WelcomeManager welcome;
    private final ChatLinkManager chatLink;
    private final ReactionRoleManager reactionRoles;
    private final AccountLinkManager accountLink;

    private volatile JDA jda;
    private SchedulerBridge.Task statusTask;
    private SchedulerBridge.Task linkCleanupTask;
    private volatile boolean running;
    /**
     * Both fields change only when a rename succeeds, so a failed rename is retried on the next
     * timer run.
     */
    private volatile long lastStatusRenameMillis = 0L;
    private volatile String lastStatusName = null;

    private final StaffPanelRegistry staffRegistry = new StaffPanelRegistry();

    public DiscordManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.config = new DiscordConfig(plugin);
        this.welcome = new WelcomeManager(plugin, this);
        this.chatLink = new ChatLinkManager(plugin, this);
        this.reactionRoles = new ReactionRoleManager(plugin, this);
        this.accountLink = new AccountLinkManager(plugin, this);
    }

    public DiscordConfig getConfig() { return config; }
    public JDA getJda() { return jda; }
    public boolean isRunning() { return running; }
    public WelcomeManager getWelcome() { return welcome; }
    public ChatLinkManager getChatLink() { return chatLink; }
    public ReactionRoleManager getReactionRoles() { return reactionRoles; }
    public AccountLinkManager getAccountLink() { return accountLink; }

    /** Connects the bot if enabled and a real token is present. Blocking-ish (awaitReady):
     *  call from a background thread if it must not stall startup. */
    public void start() {
        // A second start while running returns early instead of opening another gateway
        // connection.
        if (running) {
            plugin.getLogger().info("[Discord] start() called but the bot is already running — ignoring.");
            return;
        }
        if (!config.isEnabled()) {
            plugin.getLogger().info("[Discord] discord.enabled is false in config.yml — bot not starting.");
            return;
        }
        String token = config.getToken();
        // A missing, blank or still-placeholder token leaves the bot off without attempting a
        // connection.
        if (token == null || token.isBlank() || "YOUR_BOT_TOKEN_HERE".equals(token)) {
            plugin.getLogger().warning("[Discord] No bot token configured; bot remains disabled.");
            return;
        }

        plugin.getLogger().info("[Discord] Connecting to Discord gateway...");
        try {
            // MESSAGE_CONTENT lets the chat relay read message text, and GUILD_MESSAGE_REACTIONS
            // delivers reaction events.
            jda = JDABuilder.createDefault(token)
                    .enableIntents(GatewayIntent.GUILD_MEMBERS, GatewayIntent.GUILD_MESSAGES,
                            GatewayIntent.MESSAGE_CONTENT, GatewayIntent.GUILD_MESSAGE_REACTIONS)
                    .setMemberCachePolicy(MemberCachePolicy.ALL)
                    .setActivity(Activity.playing("Minecraft SMP"))
                    .build();
            // Stored before waiting, so a failed wait still lets the catch below shut it down.
            jda.awaitReady();

            // Set before any listener is attached, since ChatLinkManager drops every event while
            // this is false.
            running = true;

            if (config.isWelcomeEnabled()) welcome.register(jda);
            if (config.isChatLinkEnabled()) chatLink.register(jda);
            if (config.isReactionRolesEnabled()) reactionRoles.register(jda);
            if (config.isLinkingEnabled()) accountLink.register(jda);

            // The staff-panel and /staff listeners are attached regardless of feature switches;
            // only the command registration below depends on the guild id.
            jda.addEventListener(new StaffPanelInteractionListener(plugin, new DiscordPermissionBridge(plugin), staffRegistry));
            jda.addEventListener(new DashboardLinkCommandListener(plugin));

            // Commands are upserted per guild, so a configured guild the bot belongs to is
            // required; an id the bot can't find skips registration silently.
            if (config.getGuildId() != 0L) {
                Guild guild = jda.getGuildById(config.getGuildId());
                if (guild != null) {
                    guild.upsertCommand("staffpanel", "Open the staff control panel").queue();
                    guild.upsertCommand("staff", "Get your live server control panel link (owner only)").queue();
                }
            } else if (config.isStaffControlEnabled()) {
                plugin.getLogger().warning("[Discord] Staff panel is enabled but discord.guild-id is unset (0) — the /staffpanel and /staff commands won't be registered until it's set.");
            }

            if (config.isStatusEnabled() && config.getStatusChannelId() != 0L) {
                int intervalSeconds = config.getStatusInterval();
                // Delays are in ticks at 20 per second: the first run comes after 40 ticks (2 s),
                // then one every interval × 20, e.g. 30 s → 600 ticks.
                statusTask = SchedulerBridge.runGlobalTimer(plugin, this::updateStatusChannel, 40L, intervalSeconds * 20L);
            }

            // Runs off the main thread every 6000 ticks, which is five minutes at 20 ticks per
            // second, and the first run also waits that long.
            linkCleanupTask = SchedulerBridge.runAsyncTimer(plugin, accountLink::cleanExpired, 6000L, 6000L);

            plugin.getLogger().info("[Discord] Bot online as " + jda.getSelfUser().getName());
        } catch (Exception exception) {
            plugin.getLogger().severe("[Discord] Failed to start: " + exception.getMessage());
            running = false;
            // shutdownNow cancels pending requests, unlike the graceful shutdown in stop. Clearing
            // the field lets a later start begin fresh.
            if (jda != null) {
                jda.shutdownNow();
                jda = null;
            }
        }
    }

    public void stop() {
        // Cleared first so the status task and chat relay stop acting before the client goes away.
        running = false;
        if (statusTask != null) {
            statusTask.cancel();
            statusTask = null;
        }
        if (linkCleanupTask != null) {
            linkCleanupTask.cancel();
            linkCleanupTask = null;
        }
        if (jda != null) {
            jda.shutdown();
            jda = null;
        }
        // Only the Bukkit chat handler is removed here; the JDA listeners stay with the client
        // that was shut down.
        chatLink.unregister();
    }

    private void updateStatusChannel() {
        if (!running || jda == null) return;
        Guild guild = jda.getGuildById(config.getGuildId());
        if (guild == null) return;
        TextChannel channel = guild.getTextChannelById(config.getStatusChannelId());
        if (channel == null) return;
        int online = Bukkit.getOnlinePlayers().size();
        // With the default format, 3 players online out of a 20-player maximum gives the name
        // players-3-20.
        String name = config.getStatusFormat()
                .replace("{online}", String.valueOf(online))
                .replace("{max}", String.valueOf(Bukkit.getMaxPlayers()));
        // An unchanged name skips the rename, and a changed one still waits out the ten-minute gap
        // since the last success.
        if (name.equals(lastStatusName)) return;
        long now = System.currentTimeMillis();
        if (now - lastStatusRenameMillis < MIN_STATUS_RENAME_INTERVAL_MILLIS) return;
        channel.getManager().setName(name).queue(
                ok -> {
                    lastStatusName = name;
                    lastStatusRenameMillis = now;
                },
                failure -> plugin.getLogger().warning("[Discord] Status channel rename failed: " + failure.getMessage()));
    }
}
