/*
 * These gameplay tests start the server through a helper that sets how many milliseconds one tick
 * takes, and the waits are sized to that pace. They cover the potion limiter for drinking,
 * throwing and brewing, and the End portal with its per-player counter. They also cover the kill
 * and death leaderboards with playtime, the ground cleaner and mob disabler with their toggles,
 * the cleaner's lag sweep, and timed supply drops.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Issue 10, jobs 5-8: potion limiter, portals, stats and leaderboards, upkeep (cleaner, mob disabler, supply drops). */
class GameplayJobsTest {

    /** Starts with these config.yml lines, the server ticking every tickMillis ms. */
    private static StandinTestServer start(String config, long tickMillis) {
        // The tick period is read from this system property while the server starts, then cleared
        // in the finally block, even if startup throws, so other servers start with the default
        // pace.
        System.setProperty("standin.tickMillis", String.valueOf(tickMillis));
        try {
            return StandinTestServer.start(config);
        } finally {
            System.clearProperty("standin.tickMillis");
        }
    }

    /**
     * Runs the lines and returns their output joined as one string.
     */
    private static String say(StandinTestServer s, String... lines) {
        return text(s.run(lines));
    }

    @Test
    void potionsAreLimitedWhenDrunkThrownAndBrewed() {
        // 50 ms ticks give 20 ticks a second. Strength is allowed only up to level 1.
        try (var s = start("potions:\n  strength: {enabled: true, max-level: 1}", 50)) {
            assertTrue(say(s, "@Alex op", "@Alex /potionlimiter disable swiftness").contains("Potion swiftness is now blocked."));
            assertTrue(say(s, "@Bob /potionlimiter enable swiftness").contains("[Bob] [EE] You don't have permission for this."));
            assertTrue(say(s, "@Bob /potioninfo swiftness").contains("[Bob] [EE] swiftness — blocked max level: none"));
            String unknown = say(s, "@Alex /potionlimiter disable luck", "@Bob /potioninfo strong_healing");
            assertTrue(unknown.contains("[Alex] [EE] Unknown potion: luck") && unknown.contains("[Bob] [EE] Unknown potion: strong_healing"), unknown);
            // The items land in inventory slots 0 to 5 in the order given, and the consume and
            // throw lines below address those slots.
            s.run("@Bob give POTION 1 swiftness", "@Bob give POTION 1 strong_strength", "@Bob give POTION 1 strength",
                    "@Bob give SPLASH_POTION 1 swiftness", "@Bob give LINGERING_POTION 1 swiftness", "@Bob give GLOWSTONE_DUST");
            String drunk = say(s, "@Bob consume 0", "@Bob consume 1", "@Bob consume 2");
            // Two of the three drinks are refused: blocked swiftness and strong strength above
            // max-level 1. Plain strength is drunk, as the next assertion shows.
            assertEquals(2, drunk.split("That potion is restricted", -1).length - 1, drunk);
            assertTrue(drunk.contains("[Bob] consumed POTION, effects: [strength:3600t-x0]"), drunk);
            assertTrue(say(s, "@Bob throw 3").contains("[Bob] potion splash cancelled"));
            assertTrue(say(s, "@Bob throw 4").contains("[Bob] potion splash cancelled"));
            // Bob's brew with glowstone dust is cancelled here, while Carl's brew below, after
            // swiftness is enabled again, goes through.
            assertTrue(say(s, "@Bob brew GLOWSTONE_DUST").contains("[Bob] brewing cancelled"));
            s.run("@Alex /potionlimiter enable swiftness", "@Carl give SPLASH_POTION 1 swiftness", "@Carl give POTION 1 swiftness",
                    "@Carl give GLOWSTONE_DUST");
            assertTrue(say(s, "@Carl brew GLOWSTONE_DUST").contains("[Carl] brewed with GLOWSTONE_DUST"));
            assertTrue(say(s, "@Carl throw 0").contains("[Carl] potion splashed on 3 entities"));
        }
    }

    @Test
    void endPortalIsBlockedWhileClosedAndTheCounterFollowsItsToggle() {
        try (var s = start(null, 50)) {
            assertTrue(say(s, "@Alex op", "@Alex /portal off").contains("[Alex] [EE] End Portal disabled."));
            // Bob is kept out of the closed End and his travel is cancelled, but the Nether portal
            // still works. He also may not reopen the End himself.
            String closed = say(s, "@Bob portal end", "@Bob portal nether", "@Bob /portal on");
            assertTrue(closed.contains("[Bob] [EE] The End Portal is currently closed.") && closed.contains("[Bob] portal travel cancelled"), closed);
            assertTrue(closed.contains("[Bob] teleported to world_nether") && closed.contains("[Bob] [EE] You do not have permission."), closed);
            // Alex's menu shows the portal closed with a Force Open button, and clicking slot 15
            // opens it.
            String gui = say(s, "@Alex /menu", "@Alex click 22", "@Alex click 15");
            assertTrue(gui.contains("11: GRAY_DYE x1 \"END PORTAL CLOSED\"") && gui.contains("15: GREEN_CONCRETE x1 \"Force Open\""), gui);
            assertTrue(gui.contains("11: END_CRYSTAL x1 \"END PORTAL OPEN\""), gui);
            assertTrue(say(s, "@Bob portal end").contains("[Bob] teleported to world_the_end"));
            assertTrue(say(s, "@Bob /portalcounter off").contains("[Bob] [EE] Portal counter disabled."));
            // 25 ticks give the counter time to post its action bar: Alex gets it, and Bob, who
            // switched it off, does not.
            String bars = text(s.waitTicks(25));
            assertTrue(bars.contains("[Alex] actionbar: End Portal: Open") && !bars.contains("[Bob] actionbar"), bars);
        }
    }

    @Test
    void killsAndDeathsShowInTheLeaderboards() {
        try (var s = start(null, 50)) {
            // Alex ends with 2 kills and Bob with 1 kill and 2 deaths; Alex has 1 death.
            s.run("@Alex kill Bob", "@Alex kill Bob", "@Bob kill Alex");
            String kills = say(s, "@Carl /menu", "@Carl click 24");
            assertTrue(kills.contains("28: PLAYER_HEAD x1 \"#1 Alex\" | Kills: 2") && kills.contains("29: PLAYER_HEAD x1 \"#2 Bob\" | Kills: 1"), kills);
            // Slot 22 switches the board to deaths, where slot 28 holds the top entry.
            s.run("@Carl click 22");
            ItemStack top = Bukkit.getPlayerExact("Carl").getOpenInventory().getTopInventory().getItem(28);
            assertEquals("#1 Bob", ChatColor.stripColor(top.getItemMeta().getDisplayName()));
            assertEquals("Deaths: 2", ChatColor.stripColor(top.getItemMeta().getLore().get(0)));
            // Saves half a second apart still add up the playtime of those online
            for (int i = 0; i < 6; i++) s.run("wait 10", "@Alex kill Bob");
            // Six rounds of 10 ticks at 50 ms are about three seconds, and at least 2 s of that
            // must be credited to Carl, who stayed online.
            assertTrue(s.plugin().getStatsManager().getPlaytime(Bukkit.getPlayerExact("Carl").getUniqueId()) >= 2);
        }
    }

    @Test
    void groundCleanerAndMobDisablerStartAndStopWithTheirModuleToggles() {
        // The cleaner starts disabled in config, with a 1 s interval and a 1 s alert, clearing
        // both items and mobs.
        String config = "ground-cleaner: {enabled: false, interval-seconds: 1, alert-before-seconds: 1, clear-items: true, clear-mobs: true}";
        // 20 ms ticks give 50 ticks a second, so the waits run quickly in real time.
        try (var s = start(config, 20)) {
            // Bob's death drops his dirt and a zombie is spawned: these are the 2 entities swept
            // below.
            s.run("@Bob give DIRT 5", "@Alex kill Bob", "@Alex spawn ZOMBIE", "@Alex op", "@Alex /staff", "@Alex click 22");
            // Clicks 15 and 16 turn the cleaner and the mob disabler on, so no phantom spawns.
            assertTrue(say(s, "@Alex click 15", "@Alex click 16", "@Alex spawn PHANTOM 2").contains("Spawned 0 of 2 PHANTOM"));
            String swept = text(s.waitTicks(50));
            assertTrue(swept.contains("[Alex] [EE] Ground will be cleared in 1 seconds.") && swept.contains("[Alex] [EE] Cleaned 2 entities from the ground."), swept);
            // The same two clicks turn both off again: phantoms spawn and the cleaner no longer
            // alerts.
            assertTrue(say(s, "@Alex click 15", "@Alex click 16", "@Alex spawn PHANTOM 2").contains("Spawned 2 of 2 PHANTOM"));
            assertFalse(text(s.waitTicks(50)).contains("Ground will be cleared"));
        }
    }

    @Test
    void groundCleanerSweepsWithoutAlertWhenTheServerLags() {
        // The 5 s alert is longer than the 1 s interval, and an emergency sweep applies when ticks
        // per second drop below 19.5.
        String config = "ground-cleaner: {enabled: true, interval-seconds: 1, alert-before-seconds: 5, clear-mobs: true,"
                + " tps-triggers: {emergency-sweep-below: 19.5}}";
        // 150 ms ticks give about 6.7 ticks a second, far below 19.5, so the sweep runs without
        // the alert within 22 ticks.
        try (var s = start(config, 150)) { // 6.7 ticks a second
            s.run("@Alex spawn ZOMBIE 2");
            String swept = text(s.waitTicks(22));
            assertTrue(swept.contains("[Alex] [EE] Cleaned 2 entities from the ground.") && !swept.contains("Ground will be cleared"), swept);
        }
    }

    @Test
    void supplyDropsLandOnTheirTimerUntilToggledOff() {
        // Drops start disabled with an hourly timer, need only one player, and always put one
        // shulker box in the chest. Tab and the portal counter are off.
        String config = "supply-drops: {enabled: false, auto-interval-hours: 1, min-players-to-start: 1, search-radius-blocks: 300,"
                + " loot: [{material: SHULKER_BOX, chance: 1.0, amount: 1}]}\ntab: {settings: {enabled: false}}\n"
                + "portal: {counter: {enabled-by-default: false}}";
        // A tick period of 0 lets the 72000-tick hour pass as fast as the server can tick.
        try (var s = start(config, 0)) { // as fast as it goes: the timer is at least an hour (72000 ticks)
            // The two clicks on slot 22 switch supply drops on.
            s.run("@Alex op", "@Alex /staff", "@Alex click 22", "@Alex click 22", "@Alex close");
            // 72010 ticks reach just past one hour at 20 ticks a second. The pattern captures the
            // landing coordinates, negatives included.
            Matcher at = Pattern.compile("\\[Alex] \\[EE] A Supply Drop has landed at (-?\\d+), (-?\\d+), (-?\\d+)").matcher(text(s.waitTicks(72010)));
            assertTrue(at.find());
            var block = Bukkit.getWorld("world").getBlockAt(Integer.parseInt(at.group(1)), Integer.parseInt(at.group(2)), Integer.parseInt(at.group(3)));
            // The chest at the announced spot holds the configured loot.
            assertTrue(((Chest) block.getState()).getInventory().contains(Material.SHULKER_BOX));
            // The same clicks switch drops off, and a further hour passes with no drop.
            s.run("@Alex /staff", "@Alex click 22", "@Alex click 22", "@Alex close");
            assertFalse(text(s.waitTicks(72010)).contains("Supply Drop"));
        }
    }
}
