/*
 * Checks help and the main menu, TPA, homes and warps, back/spawn/lobby/rtp, the economy and
 * social commands on the same scripted server. Several tests pass config.yml text to start in
 * order to enable modules or set teleport delays to zero. The homes, economy and mail tests close
 * the server and restart it from the same data directory to prove that state is saved and loaded.
 * say collects one batch's output, and settle also waits a few ticks so that teleports scheduled
 * by the batch have printed before the assertions run.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvara.enhanced.util.SafeLocation;
import java.io.File;
import java.util.Map;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Issue 9, jobs 1-6: help and menu, TPA, homes and warps, back/spawn/lobby/rtp, economy, social. */
class PlayerJobsTest {

    /** Starts with these config.yml lines (StandinTestServer.start(String) alone would also match the options form). */

    private static String say(StandinTestServer s, String... lines) {
        // Same batch-and-flatten helper as in the other test class.
        return text(s.run(lines));
    }

    /** Runs the lines, then lets a zero-delay teleport finish; returns all that was printed. */
    private static String settle(StandinTestServer s, String... lines) {
        // The newline keeps the batch's last line apart from the wait output, so a contains check
        // cannot match across the join.
        return say(s, lines) + "\n" + text(s.waitTicks(3));
    }

    @Test
    void helpPagesSearchAndEveryMenuButton() {
        try (var s = StandinTestServer.start()) {
            assertTrue(say(s, "@Alex /ehelp 2").contains("Page 2/5"));
            // Searching a command name jumps to the page that lists it, here page 3 of 5.
            String search = say(s, "@Alex /ehelp sethome");
            assertTrue(search.contains("Page 3/5") && search.contains("[Alex] /sethome [name]"), search);
            // Maps each menu slot to the text its click should print; slot 33 starts a teleport
            // that uses the default 3-second delay.
            Map<Integer, String> buttons = Map.of(11, "opened \"⚔ Hunt Event Status\"", 13, "opened \"👑 Crown Event Status\"",
                    22, "opened \"End Portal Status\"", 15, "opened \"👥 Your Team\"", 29, "opened \"🏠 Your Homes (0/3)\"",
                    31, "opened \"📨 TPA Requests\"", 24, "opened \"SMP Essentials CORE | Leaderboards\"",
                    25, "opened \"Custom Recipe Book\"", 37, "[Alex] /tpa <player> — Request to teleport to player",
                    33, "[Alex] [EE] Teleporting in 3 seconds.");
            // The menu is reopened before every click and each check stands alone, since Map.of
            // gives no fixed iteration order.
            buttons.forEach((slot, expected) -> {
                String out = say(s, "@Alex /menu", "@Alex click " + slot);
                assertTrue(out.contains(expected), slot + ": " + out);
            });
        }
    }

    @Test
    void tpaRequestsAcceptDenyCancelAndExpire() {
        // A one-second request timeout and a zero teleport delay let the test check both expiry
        // and an immediate accept.
        try (var s = StandinTestServer.start("tpa:\n  request-timeout-seconds: 1\n  teleport-delay-seconds: 0")) {
            s.run("@Bob tp world 40 64 40", "@Alex /tpa Bob", "@Cara /tpa Bob", "@Dan /tpa Bob");
            // Requests are listed in arrival order, so Alex, who asked first, sits at slot 9.
            assertTrue(say(s, "@Bob /tpalist").contains("9: PLAYER_HEAD x1 \"Alex\""));
            String accepted = settle(s, "@Bob click 9");
            assertTrue(accepted.contains("[Alex] teleported to world 40.0 64.0 40.0") && !accepted.contains("[Cara] teleported"), accepted);
            // After Alex's request was accepted, Cara now holds slot 9; shift-click denies her
            // alone and Dan is untouched.
            String denied = say(s, "@Bob /tpalist", "@Bob click 9 shift");
            assertTrue(denied.contains("[Cara] [EE] Bob denied your TPA request.") && !denied.contains("[Dan]"), denied);
            assertTrue(say(s, "@Bob /tpahere Alex", "@Alex /tpdeny").contains("[Bob] [EE] Alex denied your TPA request."));
            // /tpacancel withdraws Bob's request, so Alex's accept finds nothing.
            assertTrue(say(s, "@Bob /tpa Alex", "@Bob /tpacancel", "@Alex /tpaccept").contains("[Alex] [EE] You have no pending TPA requests."));
            assertTrue(say(s, "@Bob /tpa Nobody").contains("[Bob] [EE] Player not found."));
            s.run("@Bob /tpa Alex");
            // 25 ticks exceed the one-second timeout, so the request has expired.
            s.waitTicks(25);
            assertTrue(say(s, "@Alex /tpaccept").contains("You have no pending TPA requests."));
        }
    }

    @Test
    void homesWithTheirLimitAndWarpsAreKeptAcrossARestart() {
        String cfg = "homes:\n  max-homes: 2\n  teleport-delay-seconds: 0\nwarp:\n  enabled: true\n  teleport-delay-seconds: 0";
        File dir;
        try (var s = StandinTestServer.start(cfg)) {
            dir = s.dir;
            s.run("@Alex op", "@Alex tp world 10 64 10", "@Alex /sethome Base", "@Alex tp world 20 64 20", "@Alex /sethome mine");
            // With max-homes 2, the third home is refused.
            assertTrue(say(s, "@Alex /sethome extra").contains("You have reached your home limit (2)."));
            // Alex, as op, sets warp Shop at 20 64 20, which Bob teleports to after the restart.
            assertTrue(say(s, "@Alex /setwarp Shop", "@Bob /setwarp x").contains("[Bob] [EE] You don't have permission."));
            assertTrue(say(s, "@Alex /delhome mine", "@Alex /homes").contains("opened \"🏠 Your Homes (1/2)\""));
        }
        // After the restart, home and warp names still resolve case-insensitively ("base",
        // "shop").
        try (var s = StandinTestServer.restart(dir)) {
            String out = settle(s, "@Alex /home base", "@Bob /warp shop");
            assertTrue(out.contains("[Alex] teleported to world 10.0 64.0 10.0"), out);
            assertTrue(out.contains("[Bob] teleported to world 20.0 64.0 20.0"), out);
            assertTrue(say(s, "@Alex /warps", "@Alex /home mine").contains("You have no home named mine."));
            // With more homes than the view shows, the bottom filler row acts on no hidden home
            s.plugin().getConfig().set("homes.max-homes", 40);
            for (int i = 0; i < 37; i++) s.run("@Alex /sethome h" + i);
            assertFalse(say(s, "@Alex /homes", "@Alex click 45 shift").contains("deleted"));
        }
    }

    @Test
    void backAfterTeleportAndDeathSpawnLobbyAndRtp() {
        try (var s = StandinTestServer.start("back:\n  enabled: true\nspawn:\n  teleport-delay-seconds: 0\n"
                + "lobby:\n  teleport-delay-seconds: 0\nrtp:\n  teleport-delay-seconds: 0\n  radius: 300")) {
            // Only /back is asserted: nothing has been recorded yet.
            assertTrue(say(s, "@Alex /back", "@Alex /spawn").contains("Nowhere to go back to."));
            assertTrue(say(s, "@Bob /setspawn").contains("[Bob] [EE] You don't have permission."));
            s.run("@Alex op", "@Alex tp world 5 64 5", "@Alex /setspawn", "@Alex tp world 7 64 7", "@Alex /setlobby");
            // Dying at 100 64 100 records that spot, so /back returns there.
            assertTrue(settle(s, "@Alex tp world 100 64 100", "@Bob kill Alex", "@Alex /back").contains("[Alex] teleported to world 100.0 64.0 100.0"));
            assertTrue(settle(s, "@Alex /spawn").contains("[Alex] teleported to world 5.0 64.0 5.0"));
            assertTrue(settle(s, "@Alex /lobby").contains("[Alex] teleported to world 7.0 64.0 7.0"));
            String rtp = settle(s, "@Alex /rtp");
            assertTrue(rtp.contains("[Alex] [EE] Teleported to "), rtp);
            var at = Bukkit.getPlayer("Alex").getLocation();
            // With radius 300, the test requires a safe landing spot at least 240 blocks from the
            // origin.
            assertTrue(SafeLocation.isSafe(at) && Math.hypot(at.getX(), at.getZ()) >= 240, rtp);
            assertTrue(say(s, "@Alex /rtp").contains("You can use RTP again in"));
            // /back after /rtp returns to the lobby, where Alex stood before the random teleport.
            assertTrue(settle(s, "@Alex /back").contains("[Alex] teleported to world 7.0 64.0 7.0"));
        }
    }

    @Test
    void economyPaysAndKeepsBalancesAcrossARestart() {
        File dir;
        try (var s = StandinTestServer.start("economy:\n  enabled: true")) {
            dir = s.dir;
            s.run("@Bob join", "@Alex op");
            assertTrue(say(s, "@Bob /eco give Bob 5").contains("[Bob] [EE] You don't have permission."));
            // Amounts print with two decimals.
            assertTrue(say(s, "@Alex /eco give Bob 100").contains("Bob's balance is now $100.00."));
            assertTrue(say(s, "@Bob /pay Alex 30").contains("[Alex] [EE] Bob paid you $30.00."));
            // Bob has 70 left after paying 30, so 500 is refused.
            assertTrue(say(s, "@Bob /pay Alex 500").contains("You don't have enough. Balance: $70.00"));
            // NaN and Infinity are both rejected as amounts; only the Infinity reply is asserted.
            assertTrue(say(s, "@Bob /pay Alex NaN", "@Alex /eco set Bob Infinity").contains("[Alex] [EE] Invalid amount: Infinity"));
            assertTrue(say(s, "@Alex /bal Nobody").contains("That player has never joined this server."));
        }
        try (var s = StandinTestServer.restart(dir)) {
            // baltop sorts by balance, highest first, with both balances read back from disk.
            String top = say(s, "baltop", "@Alex /balance");
            assertTrue(top.contains("#1 Bob — $70.00") && top.contains("#2 Alex — $30.00"), top);
            assertTrue(top.contains("[Alex] [EE] Balance: $30.00"), top);
        }
    }

    @Test
    void messagesRepliesIgnoreAfkNickAndMail() {
        File dir;
        try (var s = StandinTestServer.start("social:\n  enabled: true")) {
            dir = s.dir;
            // The social flag is switched off and on at runtime to show the check reads live
            // config.
            s.plugin().getConfig().set("social.enabled", false);
            assertTrue(say(s, "@Alex /msg Bob hi").contains("[Alex] [EE] That's disabled."));
            s.plugin().getConfig().set("social.enabled", true);
            s.run("@Bob join");
            assertTrue(say(s, "@Alex /msg Bob hello").contains("[Bob] [EE] [Alex -> me] hello"));
            // /r replies to whoever last messaged Bob.
            assertTrue(say(s, "@Bob /r hi back").contains("[Alex] [EE] [Bob -> me] hi back"));
            assertTrue(say(s, "@Alex /afk", "@Bob /tell Alex there?").contains("[Bob] [EE] Alex is AFK."));
            // The nickname replaces Alex's name in the sender's view of the message.
            assertTrue(say(s, "@Alex /nick Al", "@Bob /w Alex yo").contains("[Bob] [EE] [me -> Al] yo"));
            assertTrue(say(s, "@Bob /ignore Alex", "@Alex /msg Bob x").contains("That player is not accepting messages from you."));
            assertTrue(say(s, "@Alex /msg Nobody x").contains("That player is not online."));
            // Bob is offline, so the mail is stored and checked after the restart.
            s.run("@Bob quit", "@Alex /mail send Bob see you");
        }
        try (var s = StandinTestServer.restart(dir)) {
            String mail = say(s, "@Bob /mail");
            assertTrue(mail.contains("Mail (1)") && mail.contains("Alex: see you"), mail);
            // /mail clear empties the box, so a later read no longer shows the message.
            assertFalse(say(s, "@Bob /mail clear", "@Bob /mail read").contains("Alex: see you"));
        }
    }
}
