/*
 * These tests check the integrations: the web-control agent answering a local relay, and account
 * linking through an accounts back end. They also cover Discord linking and chat relayed through
 * JDA proxies, the public API services and events another plugin uses, and PlaceholderAPI with
 * Vault permissions. The relay and accounts servers run on free loopback ports and are stopped in
 * finally blocks. poll retries a check every 20 ms for up to ten seconds and fails with a message.
 * ask and await scan relay messages only from a saved index, so an older message cannot satisfy a
 * newer wait.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.obvara.enhanced.api.ConsoleBridgeService;
import com.obvara.enhanced.api.KitService;
import com.obvara.enhanced.api.PlayerDataService;
import com.obvara.enhanced.api.PunishmentService;
import com.obvara.enhanced.api.SmpEssentialsApi;
import com.obvara.enhanced.api.event.KitGivenEvent;
import com.obvara.enhanced.api.event.PlayerPunishedEvent;
import com.obvara.enhanced.discord.DiscordManager;
import com.obvara.enhanced.discord.DiscordPermissionBridge;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.managers.PunishmentManager;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.requests.restaction.MessageCreateAction;
import net.dv8tion.jda.api.requests.restaction.interactions.ReplyCallbackAction;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import standin.accounts.AccountsStandin;
import standin.relay.RelayStandin;

class IntegrationJobsTest {

    @Test
    void webControlAgentAnswersTheRelayAndTheWebsiteMenuFillsTheViewerLink() throws Exception {
        // The relay listens on a port the system just reported free, with the same token as
        // agent-token, so the agent can authenticate to it.
        int port = freePort();
        RelayStandin relay = new RelayStandin(port, "tok");
        // Address reuse lets the relay bind the port just released by freePort.
        relay.setReuseAddr(true);
        relay.start();
        try (var s = server("web-control:", "  enabled: true",
                "  relay-url: ws://127.0.0.1:" + port + "/agent", "  agent-token: tok", "  stream-view-distance-blocks: 16")) {
            s.run("@Alex join");
            s.server.call(() -> { s.plugin().getWebAccountManager().setPassword("Alex", "hunter2pass".toCharArray()); return null; });
            // The first state message naming Alex shows the agent connected and sees the player.
            await(relay, 0, "\"type\":\"state\"", "\"name\":\"Alex\"");
            ask(relay, "login username=Alex password=wrong", "Incorrect username or password.");
            // The successful login reply is kept so its sessionToken can be tried after logout.
            String login = ask(relay, "login username=Alex password=hunter2pass", "\"ok\":true");
            // The index is saved before setTarget, so the snapshot and chunk messages matched come
            // after the target was set.
            int from = relay.received.size();
            ask(relay, "setTarget player=Alex", "target set to Alex");
            await(relay, from, "\"type\":\"targetSnapshot\",\"player\":\"Alex\"");
            await(relay, from, "\"type\":\"chunkColumn\"");
            // A move to another world starts the chunk stream again
            int moved = relay.received.size();
            s.run("@Alex tp world_nether 0 65 0");
            // The chunk reset must come after the move, hence the index saved just before it.
            await(relay, moved, "\"type\":\"chunksReset\"");
            // Each relay command gets its own answer: an inventory edit read back, a kit made from
            // the target, an unknown kit, a warning and its history, and a console command. A
            // config node switch is then checked in the live config, and an unknown command type
            // is rejected.
            ask(relay, "editInventorySlot container=main slot=1 material=GOLD_INGOT amount=5", "Set main slot 1 to 5x GOLD_INGOT");
            ask(relay, "requestInventory", "\"material\":\"GOLD_INGOT\",\"amount\":5");
            ask(relay, "createKitFromTarget kitName=starter", "created from Alex");
            ask(relay, "giveKit kitName=nope", "no such kit: nope");
            ask(relay, "punish punishType=warn reason=spam", "WARN issued to Alex");
            ask(relay, "requestPunishmentHistory", "\"type\":\"WARN\",\"reason\":\"spam\"");
            ask(relay, "consoleCommand command=/ee status", "Players:       1/20");
            ask(relay, "setConfigNode nodeId=alt-accounts value=false", "Saved Alt-account detection");
            assertFalse(s.plugin().getConfig().getBoolean("alt-detection.enabled"));
            ask(relay, "bogus", "unknown command type: bogus");
            // Logging out revokes the session token the viewer was given
            String token = login.replaceAll(".*\"sessionToken\":\"([^\"]+)\".*", "$1");
            ask(relay, "logout", "logoutAck");
            // A different viewer presenting the token after logout gets "Session expired".
            ask(relay, "resumeSession viewerId=other sessionToken=" + token, "Session expired");

            // The website settings menu fills in what the viewer link needs.
            assertNull(s.plugin().getControlApiServer().buildViewerLink());
            // The shift-clicks on slots 12 and 13 each prompt for a value that the book line
            // supplies, and each short wait lets the input be handled.
            s.run("@Alex op", "@Alex /staff", "@Alex click 15", "@Alex click 12 shift", "@Alex book play.example.net:25570", "wait 2",
                    "@Alex click 13 shift", "@Alex book https://dash.example.net/dashboard.html", "wait 2");
            String menu = text(s.run("@Alex click 18", "@Alex click 15"));
            assertTrue(menu.contains("\"Server Address\" | play.example.net:25570"), menu);
            // The link is the dashboard URL with relay and server query parameters, URL-encoded so
            // ":" becomes %3A and "/" becomes %2F.
            assertEquals("https://dash.example.net/dashboard.html?relay=ws%3A%2F%2F127.0.0.1%3A" + port + "&server=play.example.net%3A25570",
                    s.plugin().getControlApiServer().buildViewerLink());
            // Slot 10 switches web-control off, and poll then waits until the relay has no
            // connection left.
            s.run("@Alex click 10");
            poll(() -> relay.getConnections().isEmpty() ? "" : null, () -> "the agent stayed connected after web-control was switched off");
        } finally {
            relay.stop();
        }
    }

    @Test
    void linkGetsACodeFromTheAccountsBackEndAndTheAccountCenterSetsTheDashboardPassword() throws Exception {
        int port = freePort();
        // The back end accepts only requests carrying this secret, which matches plugin-secret
        // below.
        var backEnd = AccountsStandin.serve(port, "s3cret");
        try (var s = server("accounts:", "  enabled: true",
                "  api-url: http://127.0.0.1:" + port + "/api/", "  plugin-secret: s3cret", "  website-url: https://accounts.example.net/")) {
            String code = linkCode(s, "@Alex /link");
            UUID alex = Bukkit.getOfflinePlayer("Alex").getUniqueId();
            // Redeeming the code links the account to Alex's UUID, and the same code fails a
            // second time.
            assertTrue(AccountsStandin.command("redeem " + code + " alex@example.net").contains("linked alex@example.net <- Alex (" + alex + ")"));
            assertEquals("[accounts] invalid or expired code", AccountsStandin.command("redeem " + code + " alex@example.net"));

            s.run("@Alex op", "@Alex /staff");
            String center = text(s.run("@Alex click 11"));
            // Before any password is set, the account center says so and offers Google linking.
            assertTrue(center.contains("\"Web Dashboard Login\" | No password set yet."), center);
            assertTrue(center.contains("\"Link Google Account\" | 1. Click here"), center);
            // Slot 11 prompts for the password, which the book line types. The waits let it be
            // stored and the menu redrawn.
            center = text(s.run("@Alex click 11", "@Alex book hunter2pass", "wait 2", "wait 0"));
            assertTrue(center.contains("Web dashboard password set."), center);
            assertTrue(center.contains("\"Web Dashboard Login\" | Password set"), center);
            // verify is given "alex" in lower case, so the lookup does not depend on the case of
            // the name.
            assertTrue(s.plugin().getWebAccountManager().verify("alex", "hunter2pass".toCharArray()));
            // Slot 13 in the account center also yields a fresh code that redeems.
            assertTrue(AccountsStandin.command("redeem " + linkCode(s, "@Alex click 13") + " alex@example.net").contains("linked"));

            // A wrong secret makes the back end refuse, and Bob is told the server could not be
            // reached.
            s.server.call(() -> { s.plugin().getConfig().set("accounts.plugin-secret", "wrong"); return null; });
            assertTrue(awaitOutput(s, "@Bob /link", "Couldn't reach the accounts server").contains("[Bob]"));
        } finally {
            backEnd.stop(0);
        }
    }

    @Test
    void discordLinkAndChatRunInGameWhileDiscordItselfIsOff() throws Exception {
        // Discord itself is off, while account linking and chat linking are on, with in-game chat
        // going to channel 42.
        try (var s = server("discord:", "  enabled: false", "  account-linking:", "    enabled: true",
                "  chat-link:", "    enabled: true", "    mc-to-dc:", "      channel-ids: ['42']")) {
            DiscordManager discord = s.plugin().getDiscordManager();
            assertFalse(discord.isRunning());
            assertTrue(text(s.run("@Alex /discordlink ABC234")).contains("The Discord bot is currently offline."));

            // What start() has once Discord's gateway is ready: the bot and its chat link.
            List<String> sent = new CopyOnWriteArrayList<>();
            // Every proxy logs its text arguments into sent. getTextChannelById returns a text
            // channel whose sendMessage returns the action, so chat relayed to Discord lands in
            // sent.
            Object action = fake(MessageCreateAction.class, Map.of(), sent);
            JDA jda = fake(JDA.class, Map.of("getTextChannelById", fake(TextChannel.class, Map.of("sendMessage", action), sent)), sent);
            set(discord, "jda", jda);
            set(discord, "running", true);
            // Chat linking is registered against the proxy bot on the server thread, as start()
            // would do once the gateway is ready.
            s.server.call(() -> { discord.getChatLink().register(jda); return null; });

            // Discord's /link issues the code, /discordlink redeems it once.
            List<String> replies = new ArrayList<>();
            // The slash command is named "link" and comes from user 4242. deferReply returns an
            // action logging into replies, where the issued code shows up.
            User user = fake(User.class, Map.of("getId", "4242"), replies);
            SlashCommandInteraction link = fake(SlashCommandInteraction.class, Map.of("getName", "link", "getUser", user,
                    "deferReply", fake(ReplyCallbackAction.class, Map.of(), replies)), replies);
            discord.getAccountLink().onSlashCommandInteraction(new SlashCommandInteractionEvent(jda, 0, link));
            // The code is six capital letters or digits, read from the joined replies.
            Matcher code = Pattern.compile("/discordlink ([A-Z0-9]{6})").matcher(String.join("\n", replies));
            assertTrue(code.find(), replies.toString());
            // The code is typed in lower case and still redeems, so matching ignores case.
            assertTrue(text(s.run("@Alex /discordlink " + code.group(1).toLowerCase())).contains("Discord account linked!"));
            assertEquals(Bukkit.getOfflinePlayer("Alex").getUniqueId(), discord.getAccountLink().getLinkedUuid("4242").orElseThrow());
            // A redeemed code is gone, so reuse fails.
            assertTrue(text(s.run("@Alex /discordlink " + code.group(1))).contains("Invalid or expired code."));

            s.run("@Alex chat hello there", "@Alex chat !only in game");
            // Only the first message reaches Discord, so a chat line starting with "!" stays in
            // game.
            assertEquals(List.of("sendMessage **Alex:** hello there"), sent);
        }
    }

    @Test
    void anotherPluginUsesTheFourServicesAndHearsTheEvents() {
        try (var s = StandinTestServer.start()) {
            s.run("@Alex join", "@Bob join", "@Bob kill Alex", "@Alex give DIAMOND 2");
            // Events are collected in a thread-safe list and compared in order at the end.
            List<String> heard = new CopyOnWriteArrayList<>();
            Listener listener = new Listener() {
                @EventHandler public void onKit(KitGivenEvent e) { heard.add("kit " + e.getKit().name() + " " + e.getPlayer().getName() + " " + e.isStaffGiven()); }
                @EventHandler public void onPunish(PlayerPunishedEvent e) { heard.add("punished " + e.getTargetUuid() + " " + e.getRecord().type()); }
            };
            s.server.call(() -> {
                // A second plugin is registered so the listener belongs to a plugin other than
                // this one.
                JavaPlugin other = s.server.register(new JavaPlugin() { }, new PluginDescriptionFile("OtherPlugin", "1.0", "other.Main", "", List.of(), Map.of(), Map.of()));
                Bukkit.getPluginManager().registerEvents(listener, other);
                Player alex = Bukkit.getPlayerExact("Alex"), bob = Bukkit.getPlayerExact("Bob");
                UUID a = alex.getUniqueId();
                // The kit copies Alex's inventory, which holds the 2 diamonds, with a 60 s
                // cooldown.
                s.plugin().getKitManager().createKit("starter", alex, 60, false);

                PunishmentService punish = SmpEssentialsApi.punishments().orElseThrow();
                // A 60 s mute from the console and a warning from Bob give one active mute and one
                // warning.
                punish.punish(a, PunishmentManager.Type.MUTE, "spam", Bukkit.getConsoleSender(), System.currentTimeMillis() + 60_000);
                punish.punish(a, PunishmentManager.Type.WARN, "rude", bob, -1);
                assertTrue(punish.isMuted(a));
                assertEquals("spam", punish.getActiveMute(a).reason());
                assertFalse(punish.isBanned(a));
                assertEquals(1, punish.activeWarnings(a));
                assertTrue(punish.unmute(a));
                assertFalse(punish.isMuted(a));
                // The history keeps both records after the unmute.
                assertEquals(2, punish.getHistory(a).size());

                KitService kits = Bukkit.getServicesManager().load(KitService.class);
                // "Starter" finds the kit named "starter", so kit lookup ignores case.
                KitManager.Kit starter = kits.getKit("Starter");
                assertEquals(List.of("starter"), kits.getKits().stream().map(KitManager.Kit::name).toList());
                // Bob's first claim succeeds, the second falls in the 60 s cooldown, and an
                // unknown name is not found.
                assertEquals(KitManager.ClaimResult.Status.SUCCESS, kits.claimKit(bob, "starter").status());
                assertEquals(KitManager.ClaimResult.Status.ON_COOLDOWN, kits.claimKit(bob, "starter").status());
                assertEquals(KitManager.ClaimResult.Status.NOT_FOUND, kits.claimKit(bob, "nope").status());
                // Just after claiming, more than 50 of the 60 s remain.
                assertTrue(kits.cooldownRemainingSeconds(bob.getUniqueId(), starter) > 50);
                // giveKit hands the kit out despite the cooldown; with the claim, Bob holds 4
                // diamonds, two from each kit.
                kits.giveKit(bob, starter);
                assertTrue(bob.getInventory().contains(org.bukkit.Material.DIAMOND, 4));

                PlayerDataService data = SmpEssentialsApi.playerData().orElseThrow();
                assertEquals(1, data.getKills(bob.getUniqueId()));
                assertEquals(1, data.getDeaths(a));
                assertEquals(0, data.getEventWins(a));
                // After one kill each way, Bob leads kills and Alex leads deaths.
                assertEquals("Bob", data.getTopKills(3).get(0).name());
                assertEquals("Alex", data.getTopDeaths(3).get(0).name());
                assertTrue(data.getPlaytimeSeconds(a) >= 0);

                ConsoleBridgeService console = SmpEssentialsApi.consoleBridge().orElseThrow();
                var status = console.runConsoleCommand("/ee status");
                // "/ee status" with its slash is dispatched, and its output reports 2 of 20
                // players.
                assertTrue(status.dispatched() && status.output().contains("Players:       2/20"), status.toString());
                var unknown = console.runConsoleCommand("nosuchcommand");
                assertFalse(unknown.dispatched());
                // An unknown command is not dispatched, and its last output line reports it.
                assertTrue(unknown.output().get(unknown.output().size() - 1).startsWith("Unknown command"));
                return null;
            });
            UUID a = Bukkit.getOfflinePlayer("Alex").getUniqueId();
            // The listener hears the mute, the warning, the claimed kit and the staff-given kit in
            // that order, the last flagged true.
            assertEquals(List.of("punished " + a + " MUTE", "punished " + a + " WARN", "kit starter Bob false", "kit starter Bob true"), heard);
        }
    }

    @Test
    void placeholderExpansionAnswersAndVaultPermissionsReachTheDiscordBridge() {
        // The extra arguments bring up the server with Vault and PlaceholderAPI present.
        try (var s = StandinTestServer.start(null, "--vault", "--placeholderapi")) {
            s.run("@Bob kill Alex");
            assertTrue(s.plugin().hasPlaceholders());
            // Known placeholders resolve to kill and death counts, and an unknown one is left as
            // written.
            assertEquals("1/0 %eventsenhanced_nope%", PlaceholderExpansion.setPlaceholders(Bukkit.getOfflinePlayer("Bob"),
                    "%eventsenhanced_kills%/%eventsenhanced_deaths% %eventsenhanced_nope%"));
            assertEquals("0/1", PlaceholderExpansion.setPlaceholders(Bukkit.getOfflinePlayer("Alex"), "%eventsenhanced_kills%/%eventsenhanced_deaths%"));

            assertNotNull(s.plugin().getVaultHook());
            UUID bob = Bukkit.getOfflinePlayer("Bob").getUniqueId();
            // The bridge is built on the server thread through call, which returns it.
            DiscordPermissionBridge bridge = s.server.call(() -> new DiscordPermissionBridge(s.plugin()));
            assertFalse(bridge.hasPermission(bob, "ee.punish.admin"));
            // A permission granted in game is seen by the bridge through Vault.
            s.run("@Bob perm ee.punish.admin");
            assertTrue(bridge.hasPermission(bob, "ee.punish.admin"));
        }
    }

    // ── helpers ──────────────────────────────────────────────────

    /** Starts the server with these config.yml lines added. */
    private static StandinTestServer server(String... configLines) {
        // The lines are joined with newlines into one config.yml fragment.
        return StandinTestServer.start(String.join("\n", configLines));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free loopback port; the socket closes on return, so the
        // port can be bound again.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Types a line at the relay and waits for the agent's answer that contains the text. */
    private static String ask(RelayStandin relay, String line, String expect) {
        // The index is taken before sending, so only answers after this command count.
        int from = relay.received.size();
        relay.command(line);
        return await(relay, from, expect);
    }

    /** Waits up to ten seconds for a message from the agent (from that index on) holding all the texts. */
    private static String await(RelayStandin relay, int from, String... expect) {
        return poll(() -> {
            List<String> got = relay.received;
            for (int i = from; i < got.size(); i++) {
                String m = got.get(i);
                // A message matches only when it contains every expected text.
                if (java.util.Arrays.stream(expect).allMatch(m::contains)) return m;
            }
            return null;
        }, () -> "no agent message with " + List.of(expect) + " in " + relay.received.subList(from, relay.received.size()).stream()
                .filter(m -> !m.contains("chunkColumn")).map(m -> m.length() > 300 ? m.substring(0, 300) : m).toList());
    }

    /** Runs the line and lets the server tick until what was printed holds the text. */
    private static String awaitOutput(StandinTestServer s, String line, String expect) {
        StringBuilder out = new StringBuilder(text(s.run(line)));
        return poll(() -> {
            // Each round lets 2 more ticks pass and adds that output, so delayed replies such as
            // back-end answers are caught.
            out.append('\n').append(text(s.waitTicks(2)));
            return out.toString().contains(expect) ? out.toString() : null;
        }, out::toString);
    }

    private static String linkCode(StandinTestServer s, String line) {
        // The code is the six capital letters or digits after the prompt text.
        Matcher m = Pattern.compile("Your link code: ([A-Z0-9]{6})").matcher(awaitOutput(s, line, "Your link code: "));
        assertTrue(m.find());
        return m.group(1);
    }

    private static String poll(Supplier<String> check, Supplier<String> failure) {
        // The deadline is ten seconds of wall-clock time, checked every 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            String found = check.get();
            if (found != null) return found;
            // An interrupt during the sleep ends the wait as an unchecked exception.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        // fail throws, so this return is never reached with a value.
        return fail(failure.get());
    }

    /** A stand-in for a JDA interface: answers by method name, returns itself where its own type fits, logs text sent. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Object> answers, List<String> log) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Any text argument is logged with the method name, as in "sendMessage **Alex:** hello
            // there".
            if (args != null) for (Object a : args) if (a instanceof CharSequence c) log.add(method.getName() + " " + c);
            // A name in answers wins over everything else, whatever the arguments.
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            // A method whose return type the proxy fits gets the proxy back, so chained calls keep
            // working.
            if (r.isInstance(proxy)) return proxy;
            if (method.getName().equals("toString")) return type.getSimpleName();
            // Primitive returns get their default, 0 or false, read from a new one-element array;
            // all other returns get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private static void set(Object target, String field, Object value) throws Exception {
        var f = target.getClass().getDeclaredField(field);
        // setAccessible lets the private field be written, such as the manager's jda and running,
        // without calling start().
        f.setAccessible(true);
        f.set(target, value);
    }
}
