package com.obvara.enhanced.web;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;

/**
 * Website-account linking -- the per-server end of "link this Minecraft
 * server to a website account".
 *
 * <p>Unlike {@link ControlApiServer}, which HOLDS an open WebSocket to the
 * relay, account linking is a single short HTTP request: ask the accounts
 * backend for a short code, tied to this server's persistent UUID.
 * The player takes that code to the website and enters it after signing in
 * with Google. No long-lived connection or polling loop needed here at all.
 *
 * <p>The server UUID is generated once and persisted to
 * {@code accounts-server-id.txt} in this plugin's data folder, so it's
 * stable across restarts.
 */
public final class AccountsApiClient {

    private final EventsEnhanced plugin;
    /**
     * Connect timeout only covers opening the connection; each request carries its own 8-second
     * timeout as well, so a stalled backend can't hold the async thread for long.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
    private String serverUuid;  // lazily loaded/generated once

    public AccountsApiClient(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("accounts.enabled", false);
    }

    private String apiUrl() {
        String url = plugin.getConfig().getString("accounts.api-url", "https://relay.accounts-host.example/api");
        // A configured base URL ending in "/api/" becomes "/api", so appending "/link/request"
        // never yields a double slash. A null value becomes "" and the request URI turns relative,
        // which fails in the send and is caught there.
        return url == null ? "" : url.replaceAll("/+$", "");  // strip any trailing slashes
    }

    private String pluginSecret() {
        return plugin.getConfig().getString("accounts.plugin-secret", "");
    }

    /**
     * Synchronized so two concurrent link requests can't both find the file missing and write two
     * different UUIDs. The first call may touch the disk; later calls return the cached value.
     */
    public synchronized String serverUuid() {
        if (serverUuid != null) return serverUuid;
        File file = new File(plugin.getDataFolder(), "accounts-server-id.txt");
        try {
            if (file.exists()) {
                String existing = Files.readString(file.toPath(), StandardCharsets.UTF_8).trim();
                // A present but blank file is treated as missing and overwritten with a fresh UUID
                // rather than reused.
                if (!existing.isEmpty()) {
                    serverUuid = existing;
                    return serverUuid;
                }
            }
            String fresh = UUID.randomUUID().toString();
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            Files.writeString(file.toPath(), fresh, StandardCharsets.UTF_8);
            serverUuid = fresh;
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "[accounts] Couldn't persist accounts-server-id.txt", e);
            // The fallback is cached in the field, so every request in this run still sends the
            // same server UUID even though it changes on the next restart.
            serverUuid = UUID.randomUUID().toString();  // still works for this run, just not across restarts
        }
        return serverUuid;
    }

    /**
     * Ask the backend for a fresh link code for this player and call
     * {@code onResult} back on the global scheduler with the code (or null on
     * failure). The HTTP call itself runs asynchronously.
     */
    public void requestLinkCode(UUID minecraftUuid, String minecraftName, Consumer<String> onResult) {
        SchedulerBridge.runAsync(plugin, () -> {
            // Stays null on any failure path (non-200 status, missing "code" field, parse error,
            // network error), which is the signal onResult receives.
            String code = null;
            try {
                JsonObject body = new JsonObject();
                body.addProperty("serverUuid", serverUuid());
                body.addProperty("serverAddress", plugin.getConfig().getString("web-control.server-address", ""));
                body.addProperty("minecraftUuid", minecraftUuid.toString());
                body.addProperty("minecraftName", minecraftName);

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(apiUrl() + "/link/request"))
                        .timeout(Duration.ofSeconds(8))
                        .header("Content-Type", "application/json")
                        .header("X-Plugin-Secret", pluginSecret())
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                        .build();
                HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    // A 200 body that isn't a JSON object throws IllegalStateException here, which
                    // the catch below turns into a null code.
                    JsonObject json = com.google.gson.JsonParser.parseString(response.body()).getAsJsonObject();
                    code = json.has("code") ? json.get("code").getAsString() : null;
                } else {
                    plugin.getLogger().warning("[accounts] link/request failed: HTTP " + response.statusCode() + " " + response.body());
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "[accounts] Couldn't reach the accounts backend", e);
            }
            // Copied to an effectively final local because the lambda below can't capture the
            // reassigned {@code code}.
            String finalCode = code;
            // Deliver the result back on the global scheduler, off the async thread.
            SchedulerBridge.runGlobal(plugin, () -> onResult.accept(finalCode));
        });
    }

    private String websiteUrl() {
        String url = plugin.getConfig().getString("accounts.website-url", "https://relay.accounts-host.example/account.html");
        return url == null ? "" : url;
    }

    /**
     * Convenience for the common case: request a code and immediately show it
     * in chat, with a clickable link to the website.
     */
    public void sendLinkCodeToPlayer(Player player) {
        if (!isEnabled()) {
            Msg.send(player, plugin.prefix() + "&cAccount linking isn't enabled on this server.");
            return;
        }
        Msg.send(player, plugin.prefix() + "&7Requesting a link code...");
        requestLinkCode(player.getUniqueId(), player.getName(), code -> {
            // The callback runs one HTTP round trip later, so the player may have logged off
            // meanwhile; sending to an offline player is skipped.
            if (!player.isOnline()) return;
            if (code == null) {
                Msg.send(player, plugin.prefix() + "&cCouldn't reach the accounts server -- try again shortly.");
                return;
            }
            Component link = Component.text(websiteUrl())
                    .color(NamedTextColor.AQUA)
                    .decorate(TextDecoration.UNDERLINED)
                    .clickEvent(ClickEvent.openUrl(websiteUrl()))
                    .hoverEvent(HoverEvent.showText(Msg.component("&7Click to open in your browser")));
            Component codeComp = Component.text(code)
                    .color(NamedTextColor.GREEN)
                    .decorate(TextDecoration.BOLD);
            Msg.sendComponent(player, Msg.component(plugin.prefix() + "&aYour link code: ").append(codeComp));
            Msg.sendComponent(player, Msg.component("&7Sign in with Google at ").append(link)
                    .append(Msg.component("&7 and enter that code. Expires in 10 minutes.")));
        });
    }
}
