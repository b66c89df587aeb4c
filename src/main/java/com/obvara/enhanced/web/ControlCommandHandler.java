/*
 * Turns JSON commands from a browser staff panel into actions on the game server, and JSON replies
 * back to the panel. Everything enters through handle(), which sends login, resumeSession and
 * logout to the auth methods. Any other type runs only if the viewerId is bound in
 * authenticatedViewers, and is then routed to one handler that returns an "ack", an "error" or a
 * typed payload. The single targetPlayerName field, set by setTarget, is shared by every viewer of
 * this instance and is read by most player actions. The resync flags are set by requestChunkResync
 * and cleared by the consume methods. Handlers that edit config write the value, save, then reload
 * so it takes effect.
 */
package com.obvara.enhanced.web;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.api.ConsoleBridgeService;
import com.obvara.enhanced.api.impl.ConsoleBridgeServiceImpl;
import com.obvara.enhanced.discord.DiscordManager;
import com.obvara.enhanced.discord.PanelNode;
import com.obvara.enhanced.discord.StaffPanelRegistry;
import com.obvara.enhanced.managers.DeathReviewManager;
import com.obvara.enhanced.managers.InventorySnapshotManager;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.managers.PotionManager;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.managers.ReportManager;
import com.obvara.enhanced.util.DurationParser;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles commands sent from the web panel, grouped into:
 *
 *   1. AUTH        - issuing and validating per-login session tokens, and
 *                    rate-limiting repeated failed login attempts.
 *   2. COMMANDS    - validating and dispatching every staff action sent
 *                    from the browser. Every action requires an
 *                    authenticated viewer.
 *   3. DISCORD CFG - reading and writing the config values exposed through
 *                    StaffPanelRegistry, and starting/stopping the Discord
 *                    bot.
 *   4. ITEM LIMITER - reading and rewriting the "items" config section.
 *   5. STATE       - building the state snapshot pushed out to the browser.
 */
public final class ControlCommandHandler {

    /**
     * Session tokens are long-lived, not single-use: the browser can
     * re-present the token it was handed to resume its session without
     * sending the password again. Tokens expire after this long.
     */
    private static final long SESSION_LIFETIME_MILLIS = 7L * 24 * 60 * 60 * 1000; // 1 week

    /**
     * Hard cap on how many login attempts a single connected viewer can
     * make before being rejected outright.
     */
    private static final int MAX_LOGIN_ATTEMPTS_PER_VIEWER = 8;

    /**
     * Binds a session token to a username and an absolute expiry in epoch milliseconds, which
     * handleResumeSession compares with the current time.
     */
    private record SessionEntry(String username, long expiresAtMillis) {}

    private final EventsEnhanced plugin;
    /**
     * Supplies the 32 random bytes that issueSession encodes into each token.
     */
    private final SecureRandom random = new SecureRandom();
    /** viewerId -> logged-in username. Ephemeral, tied to one live connection. */
    private final Map<String, String> authenticatedViewers = new ConcurrentHashMap<>();
    /** token -> username + expiry. Outlives a single connection. */
    private final Map<String, SessionEntry> sessions = new ConcurrentHashMap<>();
    /** viewerId -> the session token it logged in or resumed with, so logout can revoke it. */
    private final Map<String, String> viewerTokens = new ConcurrentHashMap<>();
    /** viewerId -> login attempt count since the last successful login. */
    private final Map<String, Integer> loginAttempts = new ConcurrentHashMap<>();

    /**
     * Tree of PanelNode controls; buildConfigPanel walks it through root, find and parentOf, and
     * handleSetConfigNode resolves editable nodes through find.
     */
    private final StaffPanelRegistry configRegistry = new StaffPanelRegistry();
    /**
     * Runs console commands for handleConsoleCommand and hands back whether the command was
     * dispatched, plus its captured output lines.
     */
    private final ConsoleBridgeService consoleBridge = new ConsoleBridgeServiceImpl();

    /**
     * Null until setTarget runs and again after clearTarget. Any string is accepted; it is only
     * resolved to a player when a handler needs one. Because it is one field, a target chosen by
     * one viewer applies to every viewer this handler serves.
     */
    private String targetPlayerName;

    /**
     * Volatile so that a request set on the thread running handle is seen by whichever thread
     * calls the consume methods.
     */
    private volatile boolean chunkResyncRequested = false;
    private volatile boolean rosterResyncRequested = false;

    public ControlCommandHandler(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /* ================== Shared request state ================== */

    public String getTargetPlayerName() {
        return targetPlayerName;
    }

    /**
     * One-shot read: the first call after requestChunkResync returns true and clears the flag, and
     * later calls return false until another request arrives.
     */
    public boolean consumeChunkResyncRequest() {
        boolean requested = chunkResyncRequested;
        chunkResyncRequested = false;
        return requested;
    }

    /**
     * Same one-shot pattern as consumeChunkResyncRequest, but for the roster flag, which
     * requestChunkResync sets at the same time.
     */
    public boolean consumeRosterResyncRequest() {
        boolean requested = rosterResyncRequested;
        rosterResyncRequested = false;
        return requested;
    }

    /* ================== Main dispatcher ================== */

    /**
     * Handles one command. Apart from login, resumeSession and logout, a
     * command only runs if the sending viewer is already logged in.
     */
    public JsonObject handle(JsonObject command) {
        // A missing type becomes the empty string, and a missing viewerId becomes null. An
        // unauthenticated sender then gets "Not logged in." An authenticated sender whose type is
        // empty reaches the default branch.
        String type = command.has("type") ? command.get("type").getAsString() : "";
        String viewerId = command.has("viewerId") ? command.get("viewerId").getAsString() : null;

        // Login/resumeSession/logout are the only command types exempt from the
        // authentication gate below; every other type requires a valid session.
        if ("login".equals(type)) return handleLogin(command, viewerId);
        if ("resumeSession".equals(type)) return handleResumeSession(command, viewerId);
        if ("logout".equals(type)) return handleLogout(viewerId);

        // The gate only passes viewers that handleLogin or handleResumeSession put in
        // authenticatedViewers; handleLogout removes them.
        if (viewerId == null || !authenticatedViewers.containsKey(viewerId)) {
            return error("Not logged in.");
        }

        return switch (type) {
            case "setTarget" -> {
                // The name is stored as given and is not checked against online players. If
                // "player" is absent, get returns null and getAsString throws out of handle.
                targetPlayerName = command.get("player").getAsString();
                yield ok("target set to " + targetPlayerName);
            }
            case "clearTarget" -> {
                targetPlayerName = null;
                yield ok("target cleared");
            }
            case "requestChunkResync" -> {
                // Both flags are raised together, so the next call to each consume method returns
                // true once.
                chunkResyncRequested = true;
                rosterResyncRequested = true;
                yield ok("resync requested");
            }
            // Freeze is a toggle: a frozen target is unfrozen and any other target is frozen. The
            // second argument is passed as null both ways.
            case "freeze" -> withOnlineTarget(target -> {
                if (plugin.getFreezeManager().isFrozen(target)) {
                    plugin.getFreezeManager().unfreeze(target, null);
                } else {
                    plugin.getFreezeManager().freeze(target, null);
                }
            });
            case "teleport" -> handleTeleport(command);
            case "kick" -> withOnlineTarget(target -> {
                String reason = command.has("reason") ? command.get("reason").getAsString() : "Kicked via Web Panel";
                // The kick is recorded first, with actor "Web Panel" and expiry -1L, and only then
                // is the player disconnected with the same reason.
                plugin.getPunishmentManager().add(target.getUniqueId(), PunishmentManager.Type.KICK, reason, "Web Panel", null, -1L);
                target.kickPlayer(Msg.c("&cYou were kicked.&7 Reason: &f" + reason));
            });
            case "punish" -> {
                // Unlike freeze or kick, punish resolves the target as an OfflinePlayer, so a
                // record can be written for someone who is not online.
                if (targetPlayerName == null) {
                    yield error("no target selected");
                }
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetPlayerName);
                String reason = command.has("reason") ? command.get("reason").getAsString() : "Issued via Web Panel";
                PunishmentManager.Type punishType = parsePunishType(command);
                if (punishType == null) {
                    yield error("unknown punishType");
                }
                // Example: durationMinutes 30 gives expires = now + 1,800,000 ms. A value of 0, a
                // negative value or no field at all leaves expires at -1L, the same value kick
                // passes.
                long durationMinutes = command.has("durationMinutes") ? command.get("durationMinutes").getAsLong() : -1L;
                long expires = durationMinutes > 0 ? System.currentTimeMillis() + durationMinutes * 60_000L : -1L;
                PunishmentManager.PunishmentRecord record = plugin.getPunishmentManager()
                        .add(target.getUniqueId(), punishType, reason, "Web Panel", null, expires);
                // Only BAN, TEMPBAN and KICK disconnect an online target; other types are only
                // recorded. Kicks use a fixed message, while bans fill the config template's
                // reason and its formatted record expiry.
                if (target.isOnline() && (punishType == PunishmentManager.Type.BAN
                        || punishType == PunishmentManager.Type.TEMPBAN
                        || punishType == PunishmentManager.Type.KICK)) {
                    Player onlineTarget = target.getPlayer();
                    String message = punishType == PunishmentManager.Type.KICK
                            ? Msg.c("&cYou were kicked.&7 Reason: &f" + reason)
                            : PunishmentManager.render(
                                    plugin.getConfig().getString("punishments.ban.kick-message",
                                            "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}"),
                                    reason, DurationParser.format(record.expires()));
                    onlineTarget.kickPlayer(message);
                }
                yield ok(punishType + " issued to " + target.getName());
            }
            case "rollback" -> {
                if (targetPlayerName == null) {
                    yield error("no target selected");
                }
                // Rollback needs the target online. The index is a position in getSnapshots, the
                // same position buildSnapshotList reports as "index". A missing snapshotIndex
                // makes get return null, and getAsInt then throws.
                Player t = Bukkit.getPlayerExact(targetPlayerName);
                if (t == null) {
                    yield error("target is offline");
                }
                List<InventorySnapshotManager.Snapshot> snapshots = plugin.getInventorySnapshotManager().getSnapshots(t.getUniqueId());
                int index = command.get("snapshotIndex").getAsInt();
                if (index < 0 || index >= snapshots.size()) {
                    yield error("invalid snapshot index");
                }
                boolean success = plugin.getInventorySnapshotManager().rollback(t, snapshots.get(index));
                yield success ? ok("rolled back") : error("rollback failed");
            }
            // These two only run their builder when the target is online; otherwise they return
            // the same target errors as the other actions.
            case "requestInventory" -> withOnlineTargetJson(this::buildInventorySnapshot);
            case "requestSnapshots" -> withOnlineTargetJson(this::buildSnapshotList);
            // Death review lookups resolve the UUID by name through OfflinePlayer, so they also
            // work while the target is offline.
            case "requestDeathReview" -> buildDeathReviewList();
            case "requestDeathReviewBlocks" -> buildDeathReviewBlocks(command);
            case "consoleCommand" -> handleConsoleCommand(command);
            case "editInventorySlot" -> handleEditInventorySlot(command);
            case "requestKits" -> buildKitList();
            case "createKitFromTarget" -> handleCreateKitFromTarget(command);
            case "giveKit" -> handleGiveKit(command);
            case "deleteKit" -> handleDeleteKit(command);
            case "requestPunishmentHistory" -> buildPunishmentHistory();
            case "requestReports" -> buildReportsList();
            case "resolveReport" -> handleResolveReport(command);
            case "dismissReport" -> handleDismissReport(command);
            case "requestConfigPanel" -> buildConfigPanel(command);
            case "setConfigNode" -> handleSetConfigNode(command);
            case "requestDiscordStatus" -> buildDiscordStatus();
            case "discordBotAction" -> handleDiscordBotAction(command);
            case "requestItemLimiter" -> buildItemLimiter();
            case "setBuiltinLimiterItem" -> handleSetBuiltinLimiterItem(command);
            case "addCustomLimiterItem" -> handleAddCustomLimiterItem(command);
            case "removeCustomLimiterItem" -> handleRemoveCustomLimiterItem(command);
            default -> error("unknown command type: " + type);
        };
    }

    /* ================== 1. AUTH ================== */

    private JsonObject handleLogin(JsonObject command, String viewerId) {
        // Without a viewerId there is nobody to address, so this error is returned without a
        // targetViewerId.
        if (viewerId == null) {
            return error("internal error: missing viewer id");
        }

        // The counter goes up before any check, so blank fields and wrong passwords both count.
        // Only a successful login clears it. Example: the 9th call gives 9 > 8 and is rejected
        // before the password is checked.
        int attempts = loginAttempts.merge(viewerId, 1, Integer::sum);
        if (attempts > MAX_LOGIN_ATTEMPTS_PER_VIEWER) {
            return targeted(error("Too many failed attempts — reconnect to try again."), viewerId);
        }

        String username = getAsStringOrNull(command, "username");
        String password = getAsStringOrNull(command, "password");
        if (username == null || password == null || username.isBlank() || password.isBlank()) {
            return targeted(error("Username and password required."), viewerId);
        }

        // The password reaches the account manager as a char array built from the JSON string.
        boolean valid = plugin.getWebAccountManager().verify(username, password.toCharArray());
        if (!valid) {
            return targeted(loginResult(false, "Incorrect username or password.", null, null), viewerId);
        }
        // Success clears the attempt counter and binds this connection to the username, which
        // opens the gate in handle.
        loginAttempts.remove(viewerId);
        authenticatedViewers.put(viewerId, username);

        // Each login mints a new token. Tokens from earlier logins stay in sessions until they
        // expire or a viewer that used them logs out.
        String sessionToken = issueSession(username);
        viewerTokens.put(viewerId, sessionToken);
        return targeted(loginResult(true, "Welcome back, " + username + ".", username, sessionToken), viewerId);
    }

    private JsonObject handleResumeSession(JsonObject command, String viewerId) {
        if (viewerId == null) {
            return error("internal error: missing viewer id");
        }
        String sessionToken = getAsStringOrNull(command, "sessionToken");
        // An unknown token, a missing token and an expired token all get the same "Session
        // expired" reply. An expired entry is removed only when it is presented here.
        SessionEntry entry = sessionToken == null ? null : sessions.get(sessionToken);
        if (entry == null || entry.expiresAtMillis() < System.currentTimeMillis()) {
            if (entry != null) {
                sessions.remove(sessionToken);
            }
            return targeted(loginResult(false, "Session expired — please log in again.", null, null), viewerId);
        }
        // Resuming binds this viewerId just as a login does, and records the token so that logout
        // from this viewer can revoke it.
        authenticatedViewers.put(viewerId, entry.username());
        viewerTokens.put(viewerId, sessionToken);
        return targeted(loginResult(true, "Welcome back, " + entry.username() + ".", entry.username(),
                sessionToken), viewerId);
    }

    private JsonObject handleLogout(String viewerId) {
        if (viewerId == null) {
            // This is the only path in handle that returns null, so callers must accept a null
            // reply.
            return null; // nothing to do
        }
        // Logout unbinds this viewer and revokes the session token it used, so the token can no
        // longer resume a session.
        authenticatedViewers.remove(viewerId);
        // The token is looked up through this viewer's record, so only a token this viewer logged
        // in or resumed with is revoked.
        String token = viewerTokens.remove(viewerId);
        if (token != null) sessions.remove(token);
        JsonObject ack = new JsonObject();
        ack.addProperty("type", "logoutAck");
        return targeted(ack, viewerId);
    }

    private String issueSession(String username) {
        // 32 bytes are 256 bits, which encode to 43 URL-safe Base64 characters with the padding
        // dropped.
        byte[] raw = new byte[32];
        random.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        // The expiry is fixed at issue time as now + 604,800,000 ms; resuming a session does not
        // extend it.
        sessions.put(token, new SessionEntry(username, System.currentTimeMillis() + SESSION_LIFETIME_MILLIS));
        return token;
    }

    /**
     * Username and token are only added when non-null, so failed replies carry just type, ok and
     * message.
     */
    private static JsonObject loginResult(boolean ok, String message, String username, String sessionToken) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", "loginResult");
        obj.addProperty("ok", ok);
        obj.addProperty("message", message);
        if (username != null) {
            obj.addProperty("username", username);
        }
        if (sessionToken != null) {
            obj.addProperty("sessionToken", sessionToken);
        }
        return obj;
    }

    /**
     * Tags a response with the viewer it is meant for, so it can be
     * delivered to exactly that viewer instead of every connection.
     */
    private static JsonObject targeted(JsonObject response, String viewerId) {
        // Mutates the object it is given and returns that same object, so it can wrap any
        // builder's result inline.
        response.addProperty("targetViewerId", viewerId);
        return response;
    }

    private static String getAsStringOrNull(JsonObject obj, String key) {
        // Returns null for a missing key or an explicit JSON null. A primitive of another kind is
        // converted by getAsString, so the number 5 comes back as "5".
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }

    private static PunishmentManager.Type parsePunishType(JsonObject command) {
        try {
            // Matching is case-insensitive through upper-casing; "tempban" maps to TEMPBAN. An
            // unknown name, or a missing field that throws on get(...).getAsString(), is caught
            // and turned into null.
            return PunishmentManager.Type.valueOf(command.get("punishType").getAsString().toUpperCase());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /* ================== 2. COMMANDS ================== */

    private JsonObject withOnlineTarget(Consumer<Player> action) {
        // Resolves the target by exact name, runs the action at once on the calling thread, and
        // always answers with the generic "done".
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }
        action.accept(t);
        return ok("done");
    }

    private JsonObject handleTeleport(JsonObject command) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }

        Location dest;
        String label;

        // Coordinate mode needs x, y and z. World, yaw and pitch are optional and default to the
        // target's current world and facing.
        if (command.has("x") && command.has("y") && command.has("z")) {
            // Explicit world/coordinate destination supplied by the staff member.
            String worldName = getAsStringOrNull(command, "world");
            // A world name that matches no loaded world gives an error that repeats the name.
            World world = worldName != null ? Bukkit.getWorld(worldName) : t.getWorld();
            if (world == null) {
                return error("unknown world: " + worldName);
            }
            double x = command.get("x").getAsDouble();
            double y = command.get("y").getAsDouble();
            double z = command.get("z").getAsDouble();
            float yaw = command.has("yaw") ? command.get("yaw").getAsFloat() : t.getLocation().getYaw();
            float pitch = command.has("pitch") ? command.get("pitch").getAsFloat() : t.getLocation().getPitch();
            dest = new Location(world, x, y, z, yaw, pitch);
            // Example: world "world" with x 10, y 64.5, z -3 gives the label "world (10.0, 64.5,
            // -3.0)".
            label = String.format("%s (%.1f, %.1f, %.1f)", world.getName(), x, y, z);
        } else {
            // No coordinates given - fall back to the configured server spawn.
            Location spawn = plugin.getSpawnManager().getSpawnLocation();
            if (spawn == null) {
                return error("Spawn has not been set — ask an admin to run /setspawn, or teleport to specific coordinates instead.");
            }
            // The teleport is given its own Location rather than the object the spawn manager
            // returned.
            dest = spawn.clone();
            label = "spawn";
        }

        // The teleport finishes later, and its outcome only reaches the player as an in-game
        // message. The ack below is sent right away and only means the teleport was started.
        SchedulerBridge.teleportAsync(t, dest).thenAccept(success -> {
            if (success) {
                t.sendMessage(Msg.c("&aTeleported by staff."));
            } else {
                t.sendMessage(Msg.c("&cTeleport failed (target world may have failed to load)."));
            }
        });
        return ok("Teleported " + t.getName() + " to " + label);
    }

    /**
     * Dispatches a command as the server console through the
     * ConsoleBridgeService and returns its captured output to the
     * requesting web admin.
     */
    private JsonObject handleConsoleCommand(JsonObject command) {
        // An absent, JSON null or blank command is refused before anything is dispatched.
        String raw = getAsStringOrNull(command, "command");
        if (raw == null || raw.isBlank()) {
            return error("empty command");
        }
        // Only one leading slash is removed: "/say hi" becomes "say hi", and "//x" becomes "/x".
        String cmd = raw.startsWith("/") ? raw.substring(1) : raw;
        ConsoleBridgeService.ConsoleCommandResult bridged = consoleBridge.runConsoleCommand(cmd);

        // The reply has its own type, "consoleOutput", and mirrors the bridge result: the command
        // as dispatched, the dispatched flag and each captured output line in order.
        JsonObject result = new JsonObject();
        result.addProperty("type", "consoleOutput");
        result.addProperty("command", cmd);
        result.addProperty("dispatched", bridged.dispatched());
        JsonArray lines = new JsonArray();
        for (String l : bridged.output()) {
            lines.add(l);
        }
        result.add("output", lines);
        return result;
    }

    private JsonObject withOnlineTargetJson(Function<Player, JsonObject> builder) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }
        return builder.apply(t);
    }

    private JsonObject buildInventorySnapshot(Player t) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "inventorySnapshot");
        // Each array keeps one entry per slot, in the order the inventory returns them, so a
        // client can use array positions as slot numbers.
        msg.add("main", itemArray(t.getInventory().getContents()));
        msg.add("armor", itemArray(t.getInventory().getArmorContents()));
        msg.add("enderChest", itemArray(t.getEnderChest().getContents()));
        return msg;
    }

    private JsonArray itemArray(ItemStack[] items) {
        JsonArray array = new JsonArray();
        for (ItemStack item : items) {
            // Empty and air slots become JSON null instead of being skipped, so the positions of
            // later slots do not shift.
            if (item == null || item.getType().isAir()) {
                array.add(JsonNull.INSTANCE);
                continue;
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("material", item.getType().name());
            obj.addProperty("amount", item.getAmount());
            // Without a custom display name, the material name is used as the label.
            obj.addProperty("displayName", item.hasItemMeta() && item.getItemMeta().hasDisplayName()
                    ? item.getItemMeta().getDisplayName() : item.getType().name());
            array.add(obj);
        }
        return array;
    }

    /** Sets or clears one slot of the target's main inventory, armor or ender chest. */
    private JsonObject handleEditInventorySlot(JsonObject command) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }

        String container = getAsStringOrNull(command, "container");
        if (container == null) {
            return error("missing container");
        }
        if (!command.has("slot")) {
            return error("missing slot");
        }
        // A slot is required; a non-numeric value makes getAsInt throw out of handle.
        int slot = command.get("slot").getAsInt();
        String materialName = getAsStringOrNull(command, "material");

        ItemStack newItem = null;
        // A null, blank or "AIR" (in any case) material clears the slot; any other name must
        // resolve to a non-air material.
        if (materialName != null && !materialName.isBlank() && !"AIR".equalsIgnoreCase(materialName)) {
            Material material = Material.matchMaterial(materialName);
            if (material == null || material.isAir()) {
                return error("unknown material: " + materialName);
            }
            int requested = command.has("amount") ? command.get("amount").getAsInt() : 1;
            // The amount is clamped between 1 and the material's stack limit. Example: 100 for a
            // material that stacks to 64 gives 64, and 0 or a negative value gives 1.
            int amount = Math.max(1, Math.min(requested, material.getMaxStackSize()));
            newItem = new ItemStack(material, amount);
        }

        switch (container) {
            case "main" -> {
                if (slot < 0 || slot >= t.getInventory().getSize()) {
                    return error("slot out of range for main inventory (0-" + (t.getInventory().getSize() - 1) + ")");
                }
                t.getInventory().setItem(slot, newItem);
            }
            case "armor" -> {
                // Armor is edited on a copy of the armor contents, which is then written back
                // whole.
                ItemStack[] armor = t.getInventory().getArmorContents();
                if (slot < 0 || slot >= armor.length) {
                    return error("slot out of range for armor (0-" + (armor.length - 1) + ")");
                }
                armor[slot] = newItem;
                t.getInventory().setArmorContents(armor);
            }
            case "enderchest" -> {
                if (slot < 0 || slot >= t.getEnderChest().getSize()) {
                    return error("slot out of range for ender chest (0-" + (t.getEnderChest().getSize() - 1) + ")");
                }
                t.getEnderChest().setItem(slot, newItem);
            }
            default -> {
                return error("unknown container: " + container + " (expected main/armor/enderchest)");
            }
        }
        // Runs once after whichever container changed, so the player's client shows the edit.
        t.updateInventory();

        return ok((newItem == null ? "Cleared" : "Set") + " " + container + " slot " + slot
                + (newItem == null ? "" : " to " + newItem.getAmount() + "x " + newItem.getType().name()));
    }

    private JsonObject buildKitList() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "kitList");
        JsonArray arr = new JsonArray();
        for (KitManager.Kit kit : plugin.getKitManager().getKits()) {
            JsonObject k = new JsonObject();
            k.addProperty("name", kit.name());
            k.addProperty("cooldownSeconds", kit.cooldownSeconds());
            k.addProperty("opKit", kit.opKit());
            arr.add(k);
        }
        msg.add("kits", arr);
        return msg;
    }

    private JsonObject handleCreateKitFromTarget(JsonObject command) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }
        String name = getAsStringOrNull(command, "kitName");
        if (name == null || name.isBlank()) {
            return error("missing kit name");
        }
        // A negative cooldown is raised to 0, and an absent one defaults to 0.
        long cooldown = command.has("cooldownSeconds") ? Math.max(0, command.get("cooldownSeconds").getAsLong()) : 0;
        boolean opKit = command.has("opKit") && command.get("opKit").getAsBoolean();
        // The kit manager builds the kit from the target player and reports success or failure as
        // a boolean.
        boolean created = plugin.getKitManager().createKit(name, t, cooldown, opKit);
        return created
                ? ok("Kit \"" + name + "\" created from " + t.getName() + "'s current inventory")
                : error("Failed to create kit (see server log)");
    }

    private JsonObject handleGiveKit(JsonObject command) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        Player t = Bukkit.getPlayerExact(targetPlayerName);
        if (t == null) {
            return error("target is offline");
        }
        String name = getAsStringOrNull(command, "kitName");
        // A missing kitName skips the lookup, and the error then reads "no such kit: null".
        KitManager.Kit kit = name == null ? null : plugin.getKitManager().getKit(name);
        if (kit == null) {
            return error("no such kit: " + name);
        }
        plugin.getKitManager().giveKit(t, kit);
        return ok("Gave kit \"" + kit.name() + "\" to " + t.getName());
    }

    /**
     * Deleting a kit needs only the name; no target has to be selected.
     */
    private JsonObject handleDeleteKit(JsonObject command) {
        String name = getAsStringOrNull(command, "kitName");
        if (name == null || name.isBlank()) {
            return error("missing kit name");
        }
        boolean removed = plugin.getKitManager().deleteKit(name);
        return removed ? ok("Deleted kit \"" + name + "\"") : error("no such kit: " + name);
    }

    private JsonObject buildPunishmentHistory() {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "punishmentHistory");
        JsonArray array = new JsonArray();
        // The UUID is resolved by name through OfflinePlayer, so history is available for offline
        // targets.
        UUID uuid = Bukkit.getOfflinePlayer(targetPlayerName).getUniqueId();
        for (PunishmentManager.PunishmentRecord record : plugin.getPunishmentManager().getHistory(uuid)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("type", record.type().name());
            obj.addProperty("reason", record.reason());
            obj.addProperty("actor", record.actor());
            obj.addProperty("createdMillis", record.created());
            obj.addProperty("expiresMillis", record.expires());
            // The active flag is computed per record by the punishment manager, not stored in the
            // record.
            obj.addProperty("active", plugin.getPunishmentManager().isActive(record));
            array.add(obj);
        }
        msg.add("records", array);
        return msg;
    }

    private JsonObject buildReportsList() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "reportsList");
        JsonArray array = new JsonArray();
        // Only reports the manager returns as open are listed.
        for (ReportManager.Report r : plugin.getReportManager().getOpenReports()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", r.id);
            obj.addProperty("reporter", r.reporter);
            obj.addProperty("target", r.target);
            obj.addProperty("reason", r.reason);
            obj.addProperty("timestamp", r.timestamp);
            array.add(obj);
        }
        msg.add("reports", array);
        return msg;
    }

    private JsonObject handleResolveReport(JsonObject command) {
        String id = getAsStringOrNull(command, "reportId");
        if (id == null) {
            return error("missing reportId");
        }
        // The ack is unconditional: an unknown id still gets "Report resolved", because this
        // handler does not check the manager's result.
        plugin.getReportManager().resolve(id);
        return ok("Report resolved");
    }

    private JsonObject handleDismissReport(JsonObject command) {
        String id = getAsStringOrNull(command, "reportId");
        if (id == null) {
            return error("missing reportId");
        }
        plugin.getReportManager().dismiss(id);
        return ok("Report dismissed");
    }

    /* ================== 3. DISCORD CFG ================== */

    /**
     * Builds the config panel requested by {@code nodeId} (or the root, if
     * none is given), including the current values read from the loaded
     * config.
     */
    private JsonObject buildConfigPanel(JsonObject command) {
        String nodeId = getAsStringOrNull(command, "nodeId");
        // With no nodeId the root is shown; an id the registry cannot find gives an error.
        PanelNode node = nodeId == null ? configRegistry.root() : configRegistry.find(nodeId);
        if (node == null) {
            return error("unknown config section: " + nodeId);
        }

        JsonObject msg = new JsonObject();
        msg.addProperty("type", "configPanel");
        msg.addProperty("nodeId", node.id());
        msg.addProperty("label", node.label());
        PanelNode parent = configRegistry.parentOf(node);
        // parentId is left out when there is no parent, or when the registry reports the node as
        // its own parent.
        if (parent != null && parent != node) {
            msg.addProperty("parentId", parent.id());
        }

        JsonArray children = new JsonArray();
        for (PanelNode child : node.children()) {
            JsonObject c = new JsonObject();
            c.addProperty("id", child.id());
            c.addProperty("label", child.label());
            c.addProperty("nodeType", child.type().name());

            // Only children mapped to a config path carry a value. Node types other than the four
            // listed get none.
            if (child.configPath() != null) {
                switch (child.type()) {
                    // Values come from the loaded config, with defaults of false, 0.0 and "" when
                    // the path is unset.
                    case TOGGLE -> c.addProperty("value", plugin.getConfig().getBoolean(child.configPath()));
                    case MODAL_NUMBER -> c.addProperty("value", plugin.getConfig().getDouble(child.configPath()));
                    case MODAL_TEXT -> c.addProperty("value", plugin.getConfig().getString(child.configPath(), ""));
                    case SELECT -> {
                        JsonArray values = new JsonArray();
                        for (String v : plugin.getConfig().getStringList(child.configPath())) {
                            values.add(v);
                        }
                        c.add("value", values);
                        // Offer both the enchantments already configured here
                        // AND a common list of standard ones, so the form can
                        // still render sensibly even if this list was never
                        // populated in the config file to begin with.
                        LinkedHashSet<String> candidates = new LinkedHashSet<>(List.of(
                                "MENDING", "SHARPNESS", "SMITE", "PROTECTION", "SWEEPING_EDGE"));
                        // The LinkedHashSet keeps the five standard names first, then adds
                        // configured names not already present. Example: a configured list of
                        // MENDING and UNBREAKING gives MENDING, SHARPNESS, SMITE, PROTECTION,
                        // SWEEPING_EDGE, UNBREAKING.
                        candidates.addAll(plugin.getConfig().getStringList(child.configPath()));
                        JsonArray options = new JsonArray();
                        for (String opt : candidates) {
                            options.add(opt);
                        }
                        c.add("options", options);
                    }
                    default -> {
                    }
                }
            }
            children.add(c);
        }
        msg.add("children", children);
        return msg;
    }

    private JsonObject handleSetConfigNode(JsonObject command) {
        String nodeId = getAsStringOrNull(command, "nodeId");
        PanelNode node = nodeId == null ? null : configRegistry.find(nodeId);
        // Only nodes that exist and map to a config path can be written.
        if (node == null || node.configPath() == null) {
            return error("unknown config control: " + nodeId);
        }
        JsonElement value = command.get("value");
        if (value == null || value.isJsonNull()) {
            return error("missing value");
        }
        // Conversion errors, such as a string sent for a TOGGLE or a non-array sent for SELECT,
        // are caught and reported with the exception message. For SELECT, every element is
        // converted before set, so a bad element leaves the config untouched.
        try {
            switch (node.type()) {
                case TOGGLE -> plugin.getConfig().set(node.configPath(), value.getAsBoolean());
                case MODAL_NUMBER -> plugin.getConfig().set(node.configPath(), value.getAsDouble());
                case MODAL_TEXT -> plugin.getConfig().set(node.configPath(), value.getAsString());
                case SELECT -> {
                    List<String> values = new ArrayList<>();
                    for (JsonElement el : value.getAsJsonArray()) {
                        values.add(el.getAsString());
                    }
                    plugin.getConfig().set(node.configPath(), values);
                }
                default -> {
                    return error("this control can't be edited directly");
                }
            }
        } catch (RuntimeException ex) {
            return error("invalid value for " + node.label() + ": " + ex.getMessage());
        }
        // Saving persists the change, and reloadAll makes the plugin pick it up.
        plugin.saveConfig();
        plugin.reloadAll();
        return ok("Saved " + node.label());
    }

    private JsonObject buildDiscordStatus() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "discordStatus");
        DiscordManager discord = plugin.getDiscordManager();
        // Without a Discord manager, the reply carries only installed false and none of the other
        // fields.
        if (discord == null) {
            msg.addProperty("installed", false);
            return msg;
        }
        msg.addProperty("installed", true);
        msg.addProperty("enabledInConfig", discord.getConfig().isEnabled());
        msg.addProperty("running", discord.isRunning());
        String token = discord.getConfig().getToken();
        // A token counts as configured only when it is non-null, non-blank and not equal to the
        // literal default string.
        msg.addProperty("tokenConfigured", token != null && !token.isBlank() && !"YOUR_BOT_TOKEN_HERE".equals(token));
        // A guild id of 0 is treated as not configured.
        msg.addProperty("guildConfigured", discord.getConfig().getGuildId() != 0L);
        // botUser is filled only while the bot runs and a JDA instance exists; otherwise the
        // property is added as JSON null.
        msg.addProperty("botUser", discord.isRunning() && discord.getJda() != null
                ? discord.getJda().getSelfUser().getName() : null);
        return msg;
    }

    /**
     * Starts or stops the Discord bot by flipping {@code discord.enabled} in
     * config.yml and reloading. Reports back whether the bot actually came
     * online, rather than assuming a requested start succeeded.
     */
    private JsonObject handleDiscordBotAction(JsonObject command) {
        if (plugin.getDiscordManager() == null) {
            return error("Discord support isn't installed on this server — install the separate SMP Essentials Discord addon first.");
        }
        String action = getAsStringOrNull(command, "action");
        boolean wantStart = "start".equals(action);
        if (!wantStart && !"stop".equals(action)) {
            return error("unknown action: " + action);
        }

        // The enabled flag is saved to disk first, so the choice persists; reloadAll then starts
        // or stops the bot from the new config.
        plugin.getConfig().set("discord.enabled", wantStart);
        plugin.saveConfig();
        plugin.reloadAll();

        // Running is checked right after reloadAll returns, so a start that did not leave the
        // manager running is reported as an error. Stop always acks.
        if (wantStart && !plugin.getDiscordManager().isRunning()) {
            return error("Bot did not come online — check the server console/log (likely a missing or invalid discord.token, or guild-id).");
        }
        return ok(wantStart ? "Discord bot starting…" : "Discord bot stopped.");
    }

    /* ================== 4. ITEM LIMITER ================== */

    private JsonObject buildItemLimiter() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "itemLimiter");

        JsonArray builtins = new JsonArray();
        // Each built-in entry reads its settings under "items.<key>", defaulting to enabled true,
        // cooldown 0 and max carry 0 when unset.
        for (Map.Entry<String, Material> entry : plugin.getItemManager().getBuiltins().entrySet()) {
            String key = entry.getKey();
            JsonObject obj = new JsonObject();
            obj.addProperty("key", key);
            obj.addProperty("material", entry.getValue().name());
            obj.addProperty("enabled", plugin.getConfig().getBoolean("items." + key + ".enabled", true));
            obj.addProperty("cooldown", plugin.getConfig().getLong("items." + key + ".cooldown", 0));
            obj.addProperty("maxCarry", plugin.getConfig().getInt("items." + key + ".max-carry", 0));
            builtins.add(obj);
        }
        msg.add("builtins", builtins);

        JsonArray custom = new JsonArray();
        ConfigurationSection section = plugin.getItemManager().getCustomItemsSection();
        if (section != null) {
            // Custom entries are keyed by material name. Keys that Material.matchMaterial cannot
            // resolve are left out of the reply.
            for (String key : section.getKeys(false)) {
                Material material = Material.matchMaterial(key);
                if (material == null) {
                    continue; // unknown material name in config, skip it
                }
                JsonObject obj = new JsonObject();
                obj.addProperty("material", material.name());
                obj.addProperty("enabled", section.getBoolean(key + ".enabled", true));
                obj.addProperty("cooldown", section.getLong(key + ".cooldown", 0));
                obj.addProperty("maxCarry", section.getInt(key + ".max-carry", 0));
                custom.add(obj);
            }
        }
        msg.add("custom", custom);
        return msg;
    }

    private JsonObject handleSetBuiltinLimiterItem(JsonObject command) {
        String key = getAsStringOrNull(command, "key");
        // The key must be one of the built-ins. Each field is written only if the command carries
        // it, so a partial update leaves the other settings as they were.
        if (key == null || !plugin.getItemManager().getBuiltins().containsKey(key)) {
            return error("unknown item: " + key);
        }
        if (command.has("enabled")) {
            plugin.getConfig().set("items." + key + ".enabled", command.get("enabled").getAsBoolean());
        }
        if (command.has("cooldown")) {
            plugin.getConfig().set("items." + key + ".cooldown", command.get("cooldown").getAsLong());
        }
        if (command.has("maxCarry")) {
            plugin.getConfig().set("items." + key + ".max-carry", command.get("maxCarry").getAsInt());
        }
        // This path saves the config and reloads only the item manager, not the whole plugin.
        plugin.saveConfig();
        plugin.getItemManager().reload();
        return ok("Saved " + key);
    }

    private JsonObject handleAddCustomLimiterItem(JsonObject command) {
        String materialName = getAsStringOrNull(command, "material");
        Material material = materialName == null ? null : Material.matchMaterial(materialName);
        if (material == null || material.isAir()) {
            return error("unknown material: " + materialName);
        }
        // Defaults for a new custom item are enabled true, cooldown 0 and max carry 64.
        boolean enabled = !command.has("enabled") || command.get("enabled").getAsBoolean();
        long cooldown = command.has("cooldown") ? command.get("cooldown").getAsLong() : 0;
        int maxCarry = command.has("maxCarry") ? command.get("maxCarry").getAsInt() : 64;

        // The item is handed to the item manager, which is then reloaded so the new entry is
        // applied.
        plugin.getItemManager().registerCustomItem(material, enabled, cooldown, maxCarry);
        plugin.getItemManager().reload();
        return ok("Added " + material.name() + " to the item limiter");
    }

    private JsonObject handleRemoveCustomLimiterItem(JsonObject command) {
        String materialName = getAsStringOrNull(command, "material");
        Material material = materialName == null ? null : Material.matchMaterial(materialName);
        // Removal only rejects names that do not resolve; unlike add, it does not refuse air.
        if (material == null) {
            return error("unknown material: " + materialName);
        }
        plugin.getItemManager().removeCustomItem(material);
        plugin.getItemManager().reload();
        return ok("Removed " + material.name() + " from the item limiter");
    }

    /* ================== Player detail data ================== */

    public JsonArray buildArmorEnchants(Player t) {
        JsonArray array = new JsonArray();
        // Produces one entry per enchantment per armor piece. Empty slots and pieces without item
        // meta are skipped.
        for (ItemStack piece : t.getInventory().getArmorContents()) {
            if (piece == null || piece.getType().isAir() || !piece.hasItemMeta()) {
                continue;
            }
            for (var entry : piece.getItemMeta().getEnchants().entrySet()) {
                JsonObject obj = new JsonObject();
                // The first getKey gives the enchantment's namespaced key, and the second gives
                // only its path, so "minecraft:protection" is reported as "protection".
                obj.addProperty("enchant", entry.getKey().getKey().getKey());
                obj.addProperty("level", entry.getValue());
                obj.addProperty("onPiece", piece.getType().name());
                array.add(obj);
            }
        }
        return array;
    }

    public JsonArray buildPotionEffects(Player t) {
        JsonArray array = new JsonArray();
        // Lists whatever active effects the potion manager reports for this player, one JSON
        // object each.
        for (PotionManager.ActiveEffect effect : plugin.getPotionManager().getActiveEffects(t)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", effect.name());
            obj.addProperty("amplifier", effect.amplifier());
            obj.addProperty("secondsRemaining", effect.secondsRemaining());
            array.add(obj);
        }
        return array;
    }

    private JsonObject buildSnapshotList(Player t) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "snapshotList");
        JsonArray array = new JsonArray();
        List<InventorySnapshotManager.Snapshot> snapshots = plugin.getInventorySnapshotManager().getSnapshots(t.getUniqueId());
        // Each snapshot is reported with its list position, which rollback expects back as
        // snapshotIndex.
        for (int i = 0; i < snapshots.size(); i++) {
            JsonObject obj = new JsonObject();
            obj.addProperty("index", i);
            obj.addProperty("label", snapshots.get(i).label());
            obj.addProperty("timestampMillis", snapshots.get(i).timestampMillis());
            array.add(obj);
        }
        msg.add("snapshots", array);
        return msg;
    }

    private JsonObject buildDeathReviewList() {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "deathReviewList");
        JsonArray array = new JsonArray();
        List<DeathReviewManager.DeathRecording> recordings = plugin.getDeathReviewManager()
                .getRecordings(Bukkit.getOfflinePlayer(targetPlayerName).getUniqueId());
        // The index reported here is what requestDeathReviewBlocks expects back in its "index"
        // field.
        for (int i = 0; i < recordings.size(); i++) {
            DeathReviewManager.DeathRecording rec = recordings.get(i);
            JsonObject obj = new JsonObject();
            obj.addProperty("index", i);
            obj.addProperty("timestampMillis", rec.deathTimestampMillis());
            JsonArray path = new JsonArray();
            // Path points are sent as [x, y, z] triples; the world is not included.
            for (Location loc : rec.path()) {
                JsonArray point = new JsonArray();
                point.add(loc.getX());
                point.add(loc.getY());
                point.add(loc.getZ());
                path.add(point);
            }
            obj.add("path", path);
            array.add(obj);
        }
        msg.add("recordings", array);
        return msg;
    }

    /**
     * Builds a block snapshot of the world around the midpoint of a death
     * review recording's path, using WorldSnapshotBuilder.
     */
    private JsonObject buildDeathReviewBlocks(JsonObject command) {
        if (targetPlayerName == null) {
            return error("no target selected");
        }
        List<DeathReviewManager.DeathRecording> recordings = plugin.getDeathReviewManager()
                .getRecordings(Bukkit.getOfflinePlayer(targetPlayerName).getUniqueId());
        // A missing index makes get return null, and getAsInt then throws out of handle.
        int index = command.get("index").getAsInt();
        if (index < 0 || index >= recordings.size()) {
            return error("invalid death review index");
        }
        List<Location> path = recordings.get(index).path();
        if (path.isEmpty()) {
            return error("recording has no path data");
        }
        // Takes the middle point of the path: a size of 5 gives index 2, a size of 4 also gives 2,
        // and a size of 1 gives 0.
        Location center = path.get(path.size() / 2);
        // The snapshot comes straight from WorldSnapshotBuilder, with 24 passed as its second
        // argument.
        return WorldSnapshotBuilder.buildBlockRegion(center, 24);
    }

    public JsonObject buildRosterState() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "state");
        // The shared target name is included so every viewer sees the same selection; it is JSON
        // null when none is set.
        msg.addProperty("targetPlayer", targetPlayerName);
        msg.addProperty("huntActive", plugin.getHuntManager().isActive());
        msg.addProperty("crownActive", plugin.getCrownManager().isActive());
        msg.addProperty("openReports", plugin.getReportManager().getOpenCount());

        JsonArray players = new JsonArray();
        // Only online players are listed, each with kills, deaths, open report count and frozen
        // status looked up by UUID.
        for (Player p : Bukkit.getOnlinePlayers()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", p.getName());
            obj.addProperty("uuid", p.getUniqueId().toString());
            obj.addProperty("kills", plugin.getStatsManager().getKills(p.getUniqueId()));
            obj.addProperty("deaths", plugin.getStatsManager().getDeaths(p.getUniqueId()));
            obj.addProperty("reports", plugin.getReportManager().getOpenCountFor(p.getUniqueId()));
            obj.addProperty("frozen", plugin.getFreezeManager().isFrozen(p));
            players.add(obj);
        }
        msg.add("players", players);
        return msg;
    }

    /* ================== Shared response helpers ================== */

    private static JsonObject ok(String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", "ack");
        obj.addProperty("message", message);
        return obj;
    }

    /**
     * "error" replies share the ack shape and differ only in the type field.
     */
    private static JsonObject error(String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", "error");
        obj.addProperty("message", message);
        return obj;
    }
}
