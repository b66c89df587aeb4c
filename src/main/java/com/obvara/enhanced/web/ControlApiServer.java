package com.obvara.enhanced.web;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.SchedulerBridge;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Manages this server's OUTBOUND WebSocket connection to the relay as an
 * "agent". This class CONNECTS out as a WebSocket client to the configured
 * relay URL, stays connected (reconnecting automatically if the connection
 * drops) while running, and funnels every command received from the relay
 * through {@link ControlCommandHandler}.
 *
 * <p>Timers feed the viewer dashboard: a roster refresh every 40 ticks,
 * and a separate world/target stream aimed at the currently-selected player
 * ({@code stream-tick-rate} times per second, configurable).
 */
public final class ControlApiServer implements Listener {

    private final EventsEnhanced plugin;
    private final com.google.gson.Gson gson = new com.google.gson.Gson();
    private final ControlCommandHandler commandHandler;

    private java.net.http.HttpClient httpClient;
    private java.net.http.WebSocket webSocket;
    private volatile boolean running;
    private volatile boolean connecting;
    private StringBuilder inboundBuffer = new StringBuilder();

    private SchedulerBridge.Task reconnectTask;
    private SchedulerBridge.Task rosterTask;
    private SchedulerBridge.Task targetTask;
    private String lastStreamedTarget;
    private String lastRosterJson;  // compared to suppress pointless identical resends
    private org.bukkit.Location chunkOrigin;  // where the target stood when the chunk stream was last reset
    // The last frame queued; the WebSocket takes one send at a time, so each send waits for it.
    private java.util.concurrent.CompletableFuture<?> lastSend = java.util.concurrent.CompletableFuture.completedFuture(null);

    public ControlApiServer(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.commandHandler = new ControlCommandHandler(plugin);
    }

    /** Opens the relay connection and schedules its maintenance loops. */
    public void start() {
        if (running) return;
        running = true;
        // The client is created here rather than in the constructor, so connect() must only run
        // after start() has set it.
        httpClient = java.net.http.HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

        connect();
        // Reconnect check runs every 5s while no connection is open or pending.
        reconnectTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            // connecting stays true from buildAsync until its completion callback, so a slow
            // handshake is never doubled up by this 5-second (100-tick) check.
            if (!running || webSocket != null || connecting) return;
            connect();
        }, 100L, 100L);
        rosterTask = SchedulerBridge.runGlobalTimer(plugin, this::pushRosterState, 40L, 40L);
        // Target stream interval derived from the configured sends per second.
        int tickRate = Math.max(1, plugin.getConfig().getInt("web-control.stream-tick-rate", 10));
        // Integer division: 10 sends/second gives 2 ticks, 3 gives 6 ticks (about 3.3/second), and
        // anything above 20 is clamped to 1 tick, i.e. at most 20 per second.
        long intervalTicks = Math.max(1, 20L / tickRate);
        targetTask = SchedulerBridge.runGlobalTimer(plugin, this::pushTargetSnapshot, intervalTicks, intervalTicks);
    }

    /**
     * Builds the dashboard link with the relay and server address encoded as
     * query parameters. Returning null means the server owner has not finished
     * filling in the required web-control config.
     */
    public String buildViewerLink() {
        String pageUrl = plugin.getConfig().getString("web-control.dashboard-page-url", "");
        String relayUrl = plugin.getConfig().getString("web-control.relay-url", "");
        String serverAddress = plugin.getConfig().getString("web-control.server-address", "");
        if (pageUrl.isBlank() || pageUrl.contains("your-dashboard-host.example.com")) return null;
        if (relayUrl.isBlank() || relayUrl.contains("your-relay-host.example.com")) return null;
        if (serverAddress.isBlank() || serverAddress.startsWith("CHANGE_ME")) return null;
        String relayBase = relayUrl.endsWith("/agent")
                ? relayUrl.substring(0, relayUrl.length() - "/agent".length())
                : relayUrl;
        return pageUrl
                + "?relay=" + java.net.URLEncoder.encode(relayBase, StandardCharsets.UTF_8)
                + "&server=" + java.net.URLEncoder.encode(serverAddress, StandardCharsets.UTF_8);
    }

    public void stop() {
        // Cleared first so a reconnect timer already in flight bails out instead of opening a new
        // socket during shutdown.
        running = false;
        if (reconnectTask != null) reconnectTask.cancel();
        if (rosterTask != null) rosterTask.cancel();
        if (targetTask != null) targetTask.cancel();
        if (webSocket != null) {
            webSocket.sendClose(java.net.http.WebSocket.NORMAL_CLOSURE, "shutting down");
            webSocket = null;
        }
    }

    private void connect() {
        String relayUrl = plugin.getConfig().getString("web-control.relay-url", "");
        String agentToken = plugin.getConfig().getString("web-control.agent-token", "");
        if (relayUrl.isBlank() || relayUrl.contains("your-relay-host.example.com")) return;
        // Missing or placeholder config makes connect() a silent no-op; the reconnect timer keeps
        // calling it every 5 seconds, so filling in config.yml and reloading takes effect without
        // a restart.
        if (agentToken.isBlank() || agentToken.startsWith("CHANGE_ME")) return;

        connecting = true;
        try {
            httpClient.newWebSocketBuilder()
                    .buildAsync(java.net.URI.create(relayUrl), new AgentListener())
                    .whenComplete((ws, err) -> {
                        connecting = false;
                        if (err != null) {
                            plugin.getLogger().warning("[web-control] relay connection failed, will retry: " + err.getMessage());
                            return;
                        }
                        // A handshake that completes after stop() is closed, not kept.
                        if (!running) {
                            ws.sendClose(java.net.http.WebSocket.NORMAL_CLOSURE, "shutting down");
                            return;
                        }
                        // The field is only set on success; failures leave it null so the
                        // reconnect timer retries.
                        webSocket = ws;
                        sendHello();
                        plugin.getLogger().info("[web-control] connected to relay at " + relayUrl);
                    });
        } catch (RuntimeException ex) {
            // A malformed relay-url is logged instead of propagating.
            connecting = false;
            plugin.getLogger().log(java.util.logging.Level.WARNING, "[web-control] invalid relay-url in config.yml", ex);
        }
    }

    private void sendHello() {
        JsonObject hello = new JsonObject();
        hello.addProperty("type", "hello");
        hello.addProperty("role", "agent");
        hello.addProperty("agentToken", plugin.getConfig().getString("web-control.agent-token", ""));
        hello.addProperty("serverHost", plugin.getConfig().getString("web-control.server-address", ""));
        hello.addProperty("serverName", plugin.getServer().getMotd());
        send(hello);
    }

    private synchronized void send(JsonObject message) {
        // Read once into a local because the listener callbacks can null the field from another
        // thread between the check and the send.
        java.net.http.WebSocket ws = webSocket;
        if (ws == null) return;
        // Only serializes and queues the frame; no Bukkit state is touched here. The frame goes out
        // once the previous send has finished, failed or not, as a send started earlier fails.
        String text = gson.toJson(message);
        lastSend = lastSend.handle((done, err) -> null).thenCompose(ignored -> ws.sendText(text, true));
    }

    private void pushRosterState() {
        if (webSocket == null) return;
        // Identical rosters are skipped unless a resync was requested.
        boolean forceResend = commandHandler.consumeRosterResyncRequest();
        JsonObject roster = commandHandler.buildRosterState();
        String rosterJson = gson.toJson(roster);
        if (!forceResend && rosterJson.equals(lastRosterJson)) return;
        lastRosterJson = rosterJson;
        send(roster);
    }

    // Packed chunk coordinates of every chunk column already streamed since the last reset.
    private final java.util.Set<Long> sentChunkKeys = new java.util.HashSet<>();
    // Time of the last full chunk reset; a reset is forced once this is older than the interval.
    private long lastFullResyncAtMillis = 0L;
    private static final long FULL_RESYNC_INTERVAL_MILLIS = 300_000L; // 5 minutes.
    private static final int VERTICAL_HALF_HEIGHT = 48;
    private static final int MAX_NEW_CHUNKS_PER_TICK = 3; // bounds the per-tick send burst so a fast teleport can't flood the WebSocket.

    private void pushTargetSnapshot() {
        if (webSocket == null) return;
        String targetName = commandHandler.getTargetPlayerName();
        if (targetName == null) return;
        org.bukkit.entity.Player target = plugin.getServer().getPlayerExact(targetName);
        if (target == null) return;

        boolean targetChanged = !targetName.equals(lastStreamedTarget);
        lastStreamedTarget = targetName;
        // Capped at 256 blocks, so at most 16 chunks each way: a 33×33 square of 1089 columns
        // considered per call.
        int streamRadius = Math.min(plugin.getConfig().getInt("web-control.stream-view-distance-blocks", 128), 256);
        // Radii below 16 blocks still stream the one ring of chunks around the player.
        int viewDistanceChunks = Math.max(1, streamRadius / 16);

        // A resync requested through the command handler rebuilds the
        // viewer's chunk cache from scratch.
        boolean resyncRequested = commandHandler.consumeChunkResyncRequest();
        // Reset once the target is in another world, or more than twice the stream radius away
        // from where the stream was last reset in the same world.
        boolean wanderedFar = chunkOrigin != null
                && (!chunkOrigin.getWorld().equals(target.getWorld())
                || chunkOrigin.distanceSquared(target.getLocation()) > (double) streamRadius * streamRadius * 4);
        // lastFullResyncAtMillis starts at 0, which also makes the very first call a reset.
        boolean staleByTime = java.lang.System.currentTimeMillis() - lastFullResyncAtMillis > FULL_RESYNC_INTERVAL_MILLIS;
        if (targetChanged || resyncRequested || chunkOrigin == null || wanderedFar || staleByTime) {
            JsonObject reset = new JsonObject();
            reset.addProperty("type", "chunksReset");
            send(reset);
            // Cleared together with sending chunksReset so the local record of what the client
            // holds matches the client's emptied cache.
            sentChunkKeys.clear();
            chunkOrigin = target.getLocation().clone();
            lastFullResyncAtMillis = java.lang.System.currentTimeMillis();
        }

        streamChunksAroundTarget(target, viewDistanceChunks);

        // The pose snapshot uses at most 48 blocks regardless of the chunk stream radius.
        send(WorldSnapshotBuilder.buildTargetSnapshot(target, Math.min(streamRadius, 48)));

        JsonObject effects = new JsonObject();
        effects.addProperty("type", "potionEffects");
        effects.add("effects", commandHandler.buildPotionEffects(target));
        send(effects);

        JsonObject enchants = new JsonObject();
        enchants.addProperty("type", "armorEnchants");
        enchants.add("enchants", commandHandler.buildArmorEnchants(target));
        send(enchants);
    }

    /**
     * Streams only chunks within {@code viewDistanceChunks} of the target
     * that the viewer's client doesn't already have cached, closest first,
     * and capped at {@link #MAX_NEW_CHUNKS_PER_TICK} per call -- so the
     * view fills inward from the player's position instead of all at once,
     * bounding both the per-tick encoding cost and the send burst. Also
     * unloads anything that's fallen more than 2 chunks outside that radius,
     * so the client's cache can't grow unboundedly as the target roams.
     */
    private void streamChunksAroundTarget(org.bukkit.entity.Player target, int viewDistanceChunks) {
        int pcx = target.getLocation().getBlockX() >> 4;
        int pcz = target.getLocation().getBlockZ() >> 4;
        int centerY = target.getLocation().getBlockY();

        int unloadRadius = viewDistanceChunks + 2;
        // Unloads use a Chebyshev (square) distance two chunks wider than the load square, so a
        // target pacing across a chunk border doesn't cause repeated unload/reload churn.
        sentChunkKeys.removeIf(key -> {
            int cx = (int) (key >> 32);
            int cz = (int) (long) key;
            if (Math.max(Math.abs(cx - pcx), Math.abs(cz - pcz)) <= unloadRadius) return false;
            JsonObject unload = new JsonObject();
            unload.addProperty("type", "chunkUnload");
            unload.addProperty("chunkX", cx);
            unload.addProperty("chunkZ", cz);
            send(unload);
            return true;
        });

        java.util.List<int[]> candidates = new java.util.ArrayList<>();
        for (int dx = -viewDistanceChunks; dx <= viewDistanceChunks; dx++) {
            for (int dz = -viewDistanceChunks; dz <= viewDistanceChunks; dz++) {
                int cx = pcx + dx;
                int cz = pcz + dz;
                if (sentChunkKeys.contains(chunkKey(cx, cz))) continue;
                // Squared distance is kept only for ordering; the load area itself is a square, so
                // corner chunks are still streamed, just last.
                candidates.add(new int[] { cx, cz, dx * dx + dz * dz });
            }
        }
        candidates.sort(java.util.Comparator.comparingInt(c -> c[2]));

        int sentThisTick = 0;
        for (int[] c : candidates) {
            if (sentThisTick >= MAX_NEW_CHUNKS_PER_TICK) break;
            // Each column covers 48 blocks above and below the target's current Y, not the full
            // world height.
            send(WorldSnapshotBuilder.buildChunkColumn(target.getWorld(), c[0], c[1], centerY, VERTICAL_HALF_HEIGHT));
            sentChunkKeys.add(chunkKey(c[0], c[1]));
            sentThisTick++;
        }
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // The high 32 bits are X and the low 32 bits are Z; masking Z stops a negative Z from
        // sign-extending into X. For example, (1, -1) packs to 0x00000001_FFFFFFFF, and the decode
        // above restores -1 by the int cast.
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        streamBlockDeltaIfRelevant(event.getBlock(), event.getBlock().getType().name());
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        streamBlockDeltaIfRelevant(event.getBlock(), "AIR");
    }

    private void streamBlockDeltaIfRelevant(org.bukkit.block.Block block, String material) {
        if (webSocket == null) return; // no connection to notify at all -- cheapest possible early-out.
        String targetName = commandHandler.getTargetPlayerName();
        if (targetName == null) return;
        org.bukkit.entity.Player target = plugin.getServer().getPlayerExact(targetName);
        if (target == null || !target.getWorld().equals(block.getWorld())) return;
        // The same default and 256 cap as pushTargetSnapshot, so deltas cover the streamed radius.
        int viewDistance = Math.min(plugin.getConfig().getInt("web-control.stream-view-distance-blocks", 128), 256);
        if (block.getLocation().distanceSquared(target.getLocation()) > (double) viewDistance * viewDistance) return;

        send(WorldSnapshotBuilder.buildBlockDelta(block, material));
    }

    /** Buffers partial text frames and dispatches each fully-received message to the global scheduler. */
    private final class AgentListener implements java.net.http.WebSocket.Listener {
        @Override
        public void onOpen(java.net.http.WebSocket ws) {
            // Each fragment is asked for one at a time; without this request() no text frames are
            // ever delivered.
            ws.request(1);
        }

        @Override
        public java.util.concurrent.CompletionStage<?> onText(java.net.http.WebSocket ws, CharSequence data, boolean last) {
            // The buffer is touched only from this listener, which gets one callback at a time
            // because only one message is ever requested.
            inboundBuffer.append(data);
            ws.request(1);
            if (!last) return java.util.concurrent.CompletableFuture.completedFuture(null);

            String full = inboundBuffer.toString();
            // Swapped for a fresh builder instead of cleared, because {@code full} is already
            // copied out.
            inboundBuffer = new StringBuilder();
            // Handling is moved onto the global scheduler because commands read and change Bukkit
            // state, which the WebSocket thread must not touch.
            SchedulerBridge.runGlobal(plugin, () -> {
                try {
                    JsonObject command = com.google.gson.JsonParser.parseString(full).getAsJsonObject();
                    JsonObject response = commandHandler.handle(command);
                    if (response != null) {
                        // Replies are tagged with the requesting viewer unless the handler already
                        // addressed them.
                        if (command.has("viewerId") && !response.has("targetViewerId")) {
                            response.addProperty("targetViewerId", command.get("viewerId").getAsString());
                        }
                        send(response);
                    }
                } catch (com.google.gson.JsonSyntaxException | IllegalStateException ex) {
                    plugin.getLogger().warning("[web-control] malformed frame from relay: " + ex.getMessage());
                }
            });
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        @Override
        public java.util.concurrent.CompletionStage<?> onClose(java.net.http.WebSocket ws, int statusCode, String reason) {
            // Nulling the field is what lets the reconnect timer open a new connection.
            webSocket = null;
            plugin.getLogger().info("[web-control] relay connection closed (" + statusCode + "): " + reason);
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        @Override
        public void onError(java.net.http.WebSocket ws, Throwable error) {
            webSocket = null;
            plugin.getLogger().warning("[web-control] relay connection error: " + error.getMessage());
        }
    }
}
