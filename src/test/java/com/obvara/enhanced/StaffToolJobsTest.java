/*
 * Covers the tab list and /axdtab, sign, book and chat prompts, the Quick Manager hotbar, alt and
 * client-brand checks, and inventory rollback with death review. Each test drives its own test
 * server with scripted lines. Some start with extra config.yml lines appended, while start(null)
 * keeps the bundled config. The alt check reopens the same folder to show that known IPs were
 * saved.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Issue 11, jobs 5-8: tab list and /axdtab, input prompts and quick manager, alt and client checks, rollback and death review. */
class StaffToolJobsTest {


    /**
     * Same helpers as in StaffJobsTest: the output of the lines, and with settle also that of a
     * later tick wait.
     */
    private static String say(StandinTestServer s, String... lines) {
        return text(s.run(lines));
    }

    /** Runs the lines, then lets the server run that many ticks; returns all that was printed. */
    private static String settle(StandinTestServer s, int ticks, String... lines) {
        return say(s, lines) + "\n" + text(s.waitTicks(ticks));
    }

    @Test
    void tabListHeaderFooterRankNamesAndAxdtab() throws Exception {
        // Appends a Discord link so the footer shows it.
        try (var s = StandinTestServer.start("tab:\n  links:\n    discord:\n      url: discord.gg/obv")) {
            // The 25 ticks let the header and footer update after the joins.
            String joined = settle(s, 25, "@Alex op", "@Bob join");
            assertTrue(joined.contains("Ping: 0ms | Alex") && joined.contains("Discord: discord.gg/obv"), joined);
            // With no rank, Alex's list name is white with a trailing grey code.
            assertEquals("§fAlex§7", s.server.playerNamed("Alex").getPlayerListName());
            assertTrue(say(s, "@Alex /axdtab").contains("[Alex] opened \"Staff OS > Tab & Ranks\""));
            assertTrue(say(s, "@Bob /axdtab", "@Bob /axdtab reload").contains("[Bob] [EE] No permission."));
            // The server name is changed only on disk, so only the reload can pick it up.
            Path cfg = new File(s.dir, "plugins/EventsEnhanced/config.yml").toPath();
            Files.writeString(cfg, Files.readString(cfg).replace("name: Your server", "name: Obvara SMP"));
            // Run from console, the reload pushes Alex's header again with the new name.
            String reload = say(s, "axdtab reload");
            assertTrue(reload.contains("Tab list reloaded.") && reload.contains("[Alex] tab header: \nObvara SMP"), reload);
        }
    }

    @Test
    void signBookAndChatPromptsFeedTheirMenus() {
        try (var s = StandinTestServer.start(null)) {
            s.run("@Alex op", "@Bob join");
            // The prompt's sign goes three blocks below Alex, here in place of a chest with a diamond
            Block chest = s.server.call(() -> {
                Location l = s.server.playerNamed("Alex").getLocation();
                Block b = l.getWorld().getBlockAt(l.getBlockX(), l.getBlockY() - 3, l.getBlockZ());
                b.setType(Material.CHEST);
                ((Chest) b.getState()).getInventory().addItem(new ItemStack(Material.DIAMOND));
                return b;
            });
            // This shift click opens a sign prompt for the tab update interval, as the config
            // check below confirms.
            s.run("@Alex /axdtab", "@Alex click 11 shift");
            // abc is refused, so the prompt is opened again by the next shift click.
            assertTrue(settle(s, 1, "@Alex sign 2 abc").contains("not a valid whole number"));
            settle(s, 1, "@Alex click 11 shift", "@Alex sign 2 40");
            assertEquals(40, s.plugin().getConfig().getInt("tab.tablist.update-interval"));
            // After the prompt the chest still holds its diamond, so the block replaced by the
            // sign is restored with its contents.
            assertTrue(((Chest) chest.getState()).getInventory().contains(Material.DIAMOND));
            settle(s, 1, "@Alex click 14", "@Alex book Obvara SMP");
            assertEquals("Obvara SMP", s.plugin().getConfig().getString("tab.server.name"));
            // The prompt's book is taken back, leaving hotbar slot 0 empty.
            assertNull(s.server.playerNamed("Alex").getInventory().getItem(0));
            // The currency symbol comes through another sign prompt, and a non-ASCII € must be
            // stored as typed.
            settle(s, 1, "@Alex close", "@Alex /staff", "@Alex click 33", "@Alex click 10", "@Alex click 14", "@Alex sign 2 €");
            assertEquals("€", s.plugin().getConfig().getString("economy.currency-symbol"));
            assertTrue(((Chest) chest.getState()).getInventory().contains(Material.DIAMOND));
            s.run("@Alex click 18", "@Alex click 18", "@Alex click 10", "@Alex click 10", "@Alex click 1", "@Alex click 32", "@Alex click 49");
            // Four notes are added directly, so the note typed in chat is the fifth.
            s.server.call(() -> { for (int i = 0; i < 4; i++) s.plugin().getPlayerNotesManager().addNote(s.server.playerNamed("Bob").getUniqueId(), "Alex", "n" + i); return null; });
            String chat = settle(s, 1, "@Alex chat griefed spawn");
            // The chat line is taken as the note and not sent on, so Bob never sees <Alex>.
            assertTrue(chat.contains("[Alex] [EE] Note added for Bob.") && !chat.contains("[Bob] <Alex>"), chat);
            // With five notes, the fifth-newest is shown too
            assertTrue(chat.contains("[Alex]  4: PAPER x1 \"Note #1\""), chat);
        }
    }

    @Test
    void quickManagerToolsFreezeAndExitRestoresTheHotbar() {
        try (var s = StandinTestServer.start(null)) {
            // Alex holds stone in slot 0 before Quick Manager replaces the hotbar.
            s.run("@Alex op", "@Bob join", "@Alex give STONE 5", "@Alex /staff", "@Alex click 34", "@Alex click 11", "@Alex click 18", "@Alex click 10", "@Alex click 10");
            assertTrue(settle(s, 1, "@Alex click 1").contains("Quick Manager active for Bob."));
            assertTrue(say(s, "@Alex use").contains("[Alex] [EE] ❄ Bob has been frozen."));
            // use 8 runs the tool that ends Quick Manager.
            assertTrue(settle(s, 1, "@Alex use 8").contains("Quick Manager ended."));
            // Ending the session puts the stone back in slot 0.
            assertEquals(Material.STONE, s.server.playerNamed("Alex").getInventory().getItem(0).getType());
        }
    }

    @Test
    void sharedIpAndFlaggedClientBrandAreReportedAtJoin() {
        File dir;
        // Bob's brand is Fabric while the flagged list says fabric, so the match must ignore case.
        try (var s = StandinTestServer.start("client-fingerprint:\n  enabled: true\n  flagged-brands: [fabric]")) {
            dir = s.dir;
            s.server.playerNamed("Bob").setClientBrand("Fabric");
            String out = settle(s, 45, "@Alex join", "@Bob join");
            assertTrue(out.contains("[AltDetection] Bob shares an IP with Alex"), out);
            assertTrue(out.contains("[ClientFingerprint] Bob joined with flagged client brand 'Fabric'"), out);
            // Alex joined with no flagged brand, so no fingerprint line names him.
            assertFalse(out.contains("[ClientFingerprint] Alex"), out);
        }
        try (var s = StandinTestServer.restart(dir)) {
            // The IPs seen before the restart were saved, so Cara matches both players.
            assertTrue(say(s, "@Cara join").contains("[AltDetection] Cara shares an IP with Alex, Bob"));
        }
    }

    @Test
    void deathSnapshotRollsBackAndDeathReviewReplays() {
        try (var s = StandinTestServer.start(null)) {
            s.plugin().getConfig().set("combat.enabled", false);
            s.run("@Bob give DIAMOND 5", "@Bob tp world 30 70 30", "wait 6", "@Alex op", "@Alex kill Bob");
            // Bob's death emptied slot 0.
            assertNull(s.server.playerNamed("Bob").getInventory().getItem(0));
            s.run("@Alex /staff", "@Alex click 10", "@Alex click 10", "@Alex click 1");
            // The death snapshot appears as a skull in slot 10, and clicking it rolls back.
            assertTrue(say(s, "@Alex click 10").contains("10: SKELETON_SKULL x1"));
            assertTrue(say(s, "@Alex click 10").contains("Rolled back Bob's inventory"));
            assertEquals(Material.DIAMOND, s.server.playerNamed("Bob").getInventory().getItem(0).getType());
            s.run("@Alex click 36");
            assertTrue(say(s, "@Alex click 16").contains("11: SKELETON_SKULL x1"));
            // The replay is meant to cover the 30 seconds before the death, and it ends within a
            // 30-tick wait.
            assertTrue(say(s, "@Alex click 11").contains("Replaying the 30 seconds before death."));
            assertTrue(text(s.waitTicks(30)).contains("[Alex] [EE] Death review ended."));
            // Leaving mid-replay still returns the staff member to where the replay began
            s.run("@Alex /staff", "@Alex click 10", "@Alex click 10", "@Alex click 1", "@Alex click 16", "@Alex click 11", "wait 6");
            // Mid-replay Alex stands at Bob's recorded x of 30.
            assertEquals(30, s.server.playerNamed("Alex").getLocation().getBlockX());
            s.run("@Alex quit");
            // Quitting returns Alex to x 0, where the replay began.
            assertEquals(0, s.server.playerNamed("Alex").getLocation().getBlockX());
            s.run("@Alex /staff", "@Alex click 10", "@Alex click 10", "@Alex click 1", "@Alex click 10", "@Bob quit");
            // Rollback needs Bob online and refuses once he has quit.
            assertTrue(say(s, "@Alex click 10").contains("Bob is offline — cannot roll back."));
            // Death Review Recording off in the Module Toggler: a death records nothing
            s.run("@Alex close", "@Alex /staff", "@Bob join", "wait 6", "@Alex click 22", "@Alex click 31", "@Alex kill Bob");
            // Only the first death was recorded, since recording was switched off before this
            // kill.
            assertEquals(1, s.plugin().getDeathReviewManager().getRecordings(s.server.playerNamed("Bob").getUniqueId()).size());
        }
    }
}
