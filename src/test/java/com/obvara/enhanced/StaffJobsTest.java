/*
 * Drives the plug-in through scripted lines on a test server and checks the printed text, the
 * saved files and the live player state. Each test starts its own server inside
 * try-with-resources, so leaving the block shuts it down. The punishment test then reopens the
 * same folder with restart to prove its data was saved. Lines starting with @Name act as that
 * player and the rest run as console. The say and settle helpers join what was printed into one
 * string for contains checks.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvara.enhanced.api.event.PlayerPunishedEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/** Issue 11, jobs 1-4: punishments, reports, staff mode and its menus, ranks. */
class StaffJobsTest {

    /**
     * Each line finishes before the next starts, because run waits on every submitted line, so the
     * output keeps the order of the lines.
     */
    private static String say(StandinTestServer s, String... lines) {
        return text(s.run(lines));
    }

    /** Runs the lines, then lets the server run that many ticks; returns all that was printed. */
    private static String settle(StandinTestServer s, int ticks, String... lines) {
        // The newline keeps the last line printed by the commands apart from the first line
        // printed during the wait; the ticks start only after the last command has finished.
        return say(s, lines) + "\n" + text(s.waitTicks(ticks));
    }

    @Test
    void punishmentsGateLoginAndChatExpireFireTheirEventAndSurviveARestart() {
        // Declared outside the first try so the second server can restart on the same data after
        // the first has shut down.
        File dir;
        try (var s = StandinTestServer.start()) {
            dir = s.dir;
            // A thread-safe list, as the server calls the handler while the test thread later
            // reads the list.
            List<String> fired = new CopyOnWriteArrayList<>();
            // The anonymous listener is registered under the plug-in and appends each record's
            // type name, so the order of punishments can be asserted below.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler public void on(PlayerPunishedEvent e) { fired.add(e.getRecord().type().name()); }
            }, s.plugin());
            // Mod is made operator to pass the permission checks, and Bob must be online for the
            // ban to kick him.
            s.run("@Mod op", "@Bob join");
            assertTrue(say(s, "@Mod /ban").contains("[Mod] [EE] Usage: /ban <player> <reason>"));
            // Banning and rejoining in one call captures both the kick of the online Bob and the
            // refused login.
            String ban = say(s, "@Mod /ban Bob griefing", "@Bob join");
            assertTrue(ban.contains("[Bob] kicked: You are banned! Reason: griefing Expires: Permanent")
                    && ban.contains("[Mod] [Ban] Bob: griefing (by Mod, Permanent)") && !ban.contains("[Bob] Bob joined the game"), ban);
            // An unban fires no PlayerPunishedEvent; the expected list below has no entry for it.
            String unban = say(s, "@Mod /unban Bob", "@Bob join");
            assertTrue(unban.contains("[Mod] [Unban] Bob: Unbanned (by Mod, Removed)") && unban.contains("[Bob] Bob joined the game"), unban);
            String muted = say(s, "@Mod /tempmute Bob 1s caps", "@Bob chat hi");
            assertTrue(muted.contains("[Bob] You are muted! Reason: caps") && !muted.contains("<Bob> hi"), muted);
            // 25 ticks is 1.25 seconds at 20 ticks per second, past the 1s tempmute, so Bob's next
            // chat must reach Mod.
            s.waitTicks(25);
            assertTrue(say(s, "@Bob chat hi again").contains("[Mod] <Bob> hi again"));
            // xx is not a duration, so no tempban is made and no TEMPBAN appears in the event
            // list.
            assertTrue(say(s, "@Mod /tempban Bob xx bad").contains("Invalid duration"));
            // dwarn deletes the latest warning, but its WARN event has already fired and stays in
            // the expected list.
            assertTrue(say(s, "@Mod /warn Bob spam", "@Mod /dwarn Bob").contains("[Mod] [EE] Latest warning deleted."));
            assertTrue(say(s, "@Mod /kick Bob rude").contains("[Bob] kicked: You were kicked. Reason: rude"));
            // Bob is not operator, so his /mute is refused and fires nothing.
            assertTrue(say(s, "@Bob /mute Mod x").contains("[Bob] [EE] No permission."));
            String history = say(s, "@Mod /mute Bob spam", "@Mod /history Bob");
            // The lapsed tempmute stays in the history marked inactive, while the new permanent
            // mute is active.
            assertTrue(history.contains("MUTE spam by Mod (active)") && history.contains("TEMPMUTE caps by Mod (inactive)"), history);
            // The unban, the refused tempban, the dwarn and Bob's refused mute add nothing, which
            // leaves exactly these five in firing order.
            assertEquals(List.of("BAN", "TEMPMUTE", "WARN", "KICK", "MUTE"), fired);
            // Left in force at shutdown, so the restarted server has to read it back from disk.
            s.run("@Mod /ban Bob final");
        }
        try (var s = StandinTestServer.restart(dir)) {
            assertTrue(say(s, "@Bob join").contains("[Bob] kicked: You are banned! Reason: final"));
            // An unrecognised type argument is refused, while punishclear with no type lifts the
            // ban so Bob can join again.
            assertTrue(say(s, "@Mod /punishclear Bob foo").contains("Unknown punishment type."));
            assertTrue(say(s, "@Mod /punishclear Bob", "@Bob join").contains("[Bob] Bob joined the game"));
        }
    }

    @Test
    void reportsReachTheStaffReportsMenuWhereTheyAreResolvedOrDismissed() throws Exception {
        try (var s = StandinTestServer.start()) {
            s.run("@Mod op", "@Bob join", "@Carl join");
            // Naming a player who never joined fails before any report is made.
            assertTrue(say(s, "@Bob /report Zed x").contains("[Bob] [EE] Player not found: Zed"));
            assertTrue(say(s, "@Bob /report Carl hacking with fly").contains("Your report against Carl has been sent to staff."));
            // A second report, Carl against Bob, so two reports are open.
            s.run("@Carl /report Bob spam");
            // The same /reports is tried by a non-op player, by console and by Mod; only Mod's
            // opens the menu.
            String reports = say(s, "@Bob /reports", "reports", "@Mod /reports");
            assertTrue(reports.contains("[Bob] [EE] No permission.") && reports.contains("[console] This command is player-only.")
                    && reports.contains("[Mod] opened \"Staff OS > Reports\""), reports);
            // These clicks lead from the Staff OS menu to the reports page, where the first report
            // made shows in slot 0 with its reporter and reason.
            String menu = say(s, "@Mod /staff", "@Mod click 10", "@Mod click 12");
            assertTrue(menu.contains("0: PAPER x1 \"[REPORT] Carl\" | Reporter: Bob | Reason: hacking with fly")
                    && menu.contains("Page 1 — 2 open reports"), menu);
            // Resolving removes the first report from the list, so the second moves into slot 0
            // and the right click there dismisses it.
            assertTrue(say(s, "@Mod click 0").contains("[Mod] [EE] Report resolved."));
            assertTrue(say(s, "@Mod click 0 right").contains("[Mod] [EE] Report dismissed."));
            assertEquals(0, s.plugin().getReportManager().getOpenCount());
            // reports.yml keeps the resolved report with resolved: true, while the dismissed one,
            // whose reason was spam, is no longer written.
            String file = Files.readString(new File(s.dir, "plugins/EventsEnhanced/reports.yml").toPath());
            assertTrue(file.contains("reason: hacking with fly") && file.contains("resolved: true") && !file.contains("spam"), file);
        }
    }

    @Test
    void loggingOutInCombatUnderPunishIsWarnedAndEscalatedAsWarnIs() {
        // The added config lines set the combat-logging action to PUNISH.
        try (var s = StandinTestServer.start("combat-tools:\n  log-action: PUNISH")) {
            // Set on the live config after start, so two warnings lead to a TEMPBAN.
            s.plugin().getConfig().set("punishments.warnings.thresholds.first", java.util.Map.of("count", 2, "action", "TEMPBAN"));
            // The hit puts Bob in combat, so his quit counts as combat logging and gives a second
            // warning by CONSOLE, reaching the count of 2.
            s.run("@Mod op", "@Bob join", "@Mod /warn Bob spam", "@Mod hit Bob", "@Bob quit");
            String history = say(s, "@Mod /history Bob", "@Bob join");
            // The escalation ban shows only when Bob tries to rejoin.
            assertTrue(history.contains("WARN Combat logging by CONSOLE (active)")
                    && history.contains("[Bob] kicked: You are banned! Reason: Automatic escalation after 2 warnings"), history);
        }
    }

    @Test
    void staffModeVanishesAndPrefixesItsMenusWorkAndExitRestores() {
        try (var s = StandinTestServer.start()) {
            s.run("@Mod op", "@Bob join");
            Player mod = s.server.playerNamed("Mod"), bob = s.server.playerNamed("Bob");
            assertTrue(say(s, "@Bob /staff").contains("[Bob] [EE] No permission."));
            // Entering staff mode opens Staff OS, hides Mod from Bob and switches Mod to
            // spectator, as the next two checks confirm.
            assertTrue(say(s, "@Mod /staff").contains("[Mod] opened \"Staff OS\""));
            assertFalse(bob.canSee(mod));
            assertEquals(GameMode.SPECTATOR, mod.getGameMode());
            // A rank edited in staff mode keeps [STAFF] before the new rank name
            s.server.call(() -> { s.plugin().getRankManager().set("default", "prefix", "&7[Member] "); return null; });
            assertTrue(mod.getPlayerListName().contains("[STAFF]") && mod.getPlayerListName().contains("[Member]"), mod.getPlayerListName());
            // These two clicks must leave economy.enabled true in the config.
            s.run("@Mod click 22", "@Mod click 36");
            assertTrue(s.plugin().getConfig().getBoolean("economy.enabled"));
            assertTrue(say(s, "@Mod click 45").contains("[Mod] opened \"Staff OS\""));
            // The book line answers a prompt, and the two ticks of settle let Bob's profile menu
            // open.
            s.run("@Mod click 10", "@Mod click 10", "@Mod click 49");
            assertTrue(settle(s, 2, "@Mod book Bob").contains("[Mod] opened \"Profile: Bob\""));
            // After the freeze from slot 30, Bob's teleport is cancelled.
            assertTrue(say(s, "@Mod click 30").contains("[Mod] [EE] ❄ Bob has been frozen."));
            assertTrue(say(s, "@Bob tp world 5 70 5").contains("[Bob] move cancelled"));
            // Inventory Save turned on in staff mode: leaving restores no inventory, and completes
            s.run("@Mod /staff", "@Mod click 34", "@Mod click 10", "@Mod click 15");
            assertTrue(say(s, "@Mod /staff", "@Mod click 53").contains("[Mod] [EE] Staff Mode Disabled."));
            // Leaving shows Mod to Bob again, gives back survival and a list name led by the rank
            // prefix without [STAFF].
            assertTrue(bob.canSee(mod));
            assertEquals(GameMode.SURVIVAL, mod.getGameMode());
            assertTrue(mod.getPlayerListName().startsWith("§7[Member] §fMod"), mod.getPlayerListName());
        }
    }

    @Test
    void staffModeExitUndoesWhatEntryDidThoughTheTogglesChangedInside() {
        try (var s = StandinTestServer.start()) {
            // The diamonds are given before any staff mode so the test can check they come back at
            // exit.
            s.run("@Bob give DIAMOND 5");
            Player bob = s.server.playerNamed("Bob");
            // The rank is made as Helper but addressed afterwards by the id helper.
            s.server.call(() -> {
                s.plugin().getRankManager().create("Helper");
                s.plugin().getRankManager().set("helper", "staff-access", true);
                s.plugin().getRankManager().assign(bob.getUniqueId(), "helper");
                s.plugin().getStaffDataManager().setAutoOp(bob.getUniqueId(), true);
                s.plugin().getStaffDataManager().setSaveInventory(bob.getUniqueId(), true);
                return null;
            });
            // Auto-OP and Inventory Save on at entry, both off by the exit: OP is revoked, the inventory returned
            s.run("@Bob /staff");
            // Auto-OP makes Bob operator on entry.
            assertTrue(bob.isOp());
            s.run("@Bob click 34", "@Bob click 10", "@Bob click 21", "@Bob click 15", "@Bob close", "@Bob /staff", "@Bob click 53");
            assertFalse(bob.isOp());
            assertTrue(bob.getInventory().contains(Material.DIAMOND, 5));
            // Inventory Save off at entry, on by the exit: no earlier snapshot replaces what Bob holds
            s.run("@Bob /staff", "@Bob give STONE 3", "@Bob click 34", "@Bob click 10", "@Bob click 15", "@Bob close", "@Bob /staff", "@Bob click 53");
            assertTrue(bob.getInventory().contains(Material.STONE, 3));
        }
    }

    @Test
    void ranksMadeInTheMenusAreAssignedAndGiveStaffAndAdminAccess() {
        try (var s = StandinTestServer.start()) {
            // These clicks reach the prompt for a new rank's name, which the book line below
            // answers.
            s.run("@Mod op", "@Bob join", "@Mod /staff", "@Mod click 12", "@Mod click 10", "@Mod click 49");
            // The new rank shows in slot 3 with its id in lower case.
            assertTrue(settle(s, 1, "@Mod book Helper").contains("3: NAME_TAG x1 \"Helper\" | ID: helper"));
            s.run("@Mod click 3", "@Mod click 11");
            // The book text becomes the Helper rank's list prefix, as Bob's list name shows once
            // the rank is assigned.
            String edit = settle(s, 1, "@Mod book &a[Helper] ");
            assertTrue(edit.contains("12: NAME_TAG x1 \"Suffix: \" | Click to edit. | Shift-click: type a new value. | Tip:"), edit);
            s.run("@Mod click 17", "@Mod close", "@Mod /staff", "@Mod click 10", "@Mod click 10", "@Mod click 0", "@Mod click 28");
            // This route through Staff OS ends at a menu where slot 3 assigns the Helper rank to
            // Bob.
            assertTrue(say(s, "@Mod click 3").contains("[Mod] [EE] Assigned Helper to Bob."));
            Player bob = s.server.playerNamed("Bob");
            // The & colour code ends up as §, so the list name starts with §a[Helper].
            assertTrue(bob.getPlayerListName().startsWith("§a[Helper]"), bob.getPlayerListName());
            // Bob was never made operator, so entering staff mode proves the rank gives staff
            // access.
            assertTrue(say(s, "@Bob /staff").contains("[Bob] [EE] Staff Mode Enabled!"));
            // Staff access alone does not give admin access.
            assertFalse(s.plugin().getRankManager().hasAdminAccess(bob));
            // Slot 25 in the Helper rank's editor turns admin access on, which takes effect for
            // Bob at once.
            s.run("@Mod click 48", "@Mod close", "@Mod /staff", "@Mod click 12", "@Mod click 10", "@Mod click 3", "@Mod click 25");
            assertTrue(s.plugin().getRankManager().hasAdminAccess(bob));
            // Past 36 ranks, a shift-click on the filler below the list deletes no hidden rank
            s.server.call(() -> { for (int i = 0; i < 40; i++) s.plugin().getRankManager().create("r" + i); return null; });
            // Counted after the 40 extra ranks, so any deletion by the shift click would lower it.
            int ranks = s.plugin().getRankManager().getRanks().size();
            s.run("@Mod close", "@Mod /staff", "@Mod click 12", "@Mod click 10", "@Mod click 36 shift");
            assertEquals(ranks, s.plugin().getRankManager().getRanks().size());
        }
    }
}
