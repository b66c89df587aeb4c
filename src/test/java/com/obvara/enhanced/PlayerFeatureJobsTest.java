/*
 * Drives the plugin through a scripted test server and checks player utilities, world control,
 * kits, teams and the item showcase. Each test starts a fresh server in try-with-resources and
 * feeds it lines, where "@Name" runs a line as that player and a bare line runs from the console.
 * It then asserts on the printed transcript or on live Bukkit state. Feature flags are set on the
 * running plugin's config between steps, so the order of steps matters: a feature is shown
 * rejecting a command while off, and is then switched on for the rest of the test.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvara.enhanced.api.event.KitGivenEvent;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

/** Issue 9, jobs 7-11: player utilities, world control, kits, teams and the item showcase. */
class PlayerFeatureJobsTest {

    /**
     * Runs every line as one batch and flattens the output with text, so a single contains check
     * can match output addressed to any player in that batch.
     */
    private static String say(StandinTestServer s, String... lines) {
        return text(s.run(lines));
    }

    @Test
    void playerUtilitiesFollowTheirPermissionsAndToggle() {
        try (var s = StandinTestServer.start()) {
            // Utilities are still disabled here, yet Bob gets the permission message, so for /heal
            // the permission check comes before the feature toggle; Alex is opped and instead
            // reaches the disabled toggle.
            assertTrue(say(s, "@Bob /heal").contains("[Bob] [EE] You don't have permission."));
            assertTrue(say(s, "@Alex op", "@Alex /god").contains("[Alex] [EE] That's disabled."));
            s.plugin().getConfig().set("utility.enabled", true);
            // A one-second cooldown for /string is what lets the later 21-tick wait (20 ticks per
            // second) clear it.
            s.plugin().getConfig().set("string.cooldown-seconds", 1);

            // /god toggles, so this first call turns it on and Bob's hit is cancelled.
            assertTrue(say(s, "@Alex /god", "@Bob hit Alex").contains("[Bob] hit on Alex cancelled"));
            // The second /god toggles it off, so the hit lands and takes Alex from 20.0 to 18.0.
            assertTrue(say(s, "@Alex /god", "@Bob hit Alex").contains("[Alex] health 18.0"));
            assertTrue(say(s, "@Alex /heal", "@Alex /feed", "@Alex inv").contains("health 20.0, food 20"));
            assertTrue(say(s, "@Alex /fly").contains("Flight enabled."));
            assertTrue(Bukkit.getPlayer("Alex").getAllowFlight());

            assertTrue(say(s, "@Alex /repair").contains("Nothing to repair in your hand."));
            s.run("@Alex give DIAMOND_SWORD");
            var sword = Bukkit.getPlayer("Alex").getInventory().getItemInMainHand();
            var meta = (Damageable) sword.getItemMeta();
            // Damage 40 is set directly on the held sword's meta; /repair must clear it fully, so
            // hasDamage turns false.
            meta.setDamage(40);
            sword.setItemMeta(meta);
            assertTrue(say(s, "@Alex /repair").contains("[Alex] [EE] Repaired."));
            assertFalse(((Damageable) Bukkit.getPlayer("Alex").getInventory().getItemInMainHand().getItemMeta()).hasDamage());
            // Raw player-inventory slot 39 is the helmet slot, so /hat moved the held sword onto
            // the head.
            assertTrue(say(s, "@Alex /hat", "@Alex inv").contains(" 39: DIAMOND_SWORD x1"));

            // hat, suicide, workbench and enderchest are for everyone; /anvil and /string have no node
            String bob = say(s, "@Bob /workbench", "@Bob /enderchest", "@Bob /anvil", "@Bob /suicide");
            assertTrue(bob.contains("[Bob] opened \"Crafting\""), bob);
            assertTrue(bob.contains("[Bob] opened \"Ender Chest\""), bob);
            assertTrue(bob.contains("[Bob] opened \"Repairing\""), bob);
            assertTrue(bob.contains("Bob died"), bob);
            // Bob's death emptied his inventory, so every one of the 36 storage slots gets string.
            assertTrue(say(s, "@Bob /string").contains("Filled 36 empty slots with string."));
            assertTrue(say(s, "@Bob /string").contains("You can use /string again in"));
            // 21 ticks outlast the one-second cooldown, so the next failure comes from the now
            // full inventory rather than the cooldown.
            s.waitTicks(21);
            assertTrue(say(s, "@Bob /string").contains("Your inventory has no empty slots."));
            // /anvil needs no permission node, but its own config flag still switches it off.
            s.plugin().getConfig().set("anvil.enabled", false);
            assertTrue(say(s, "@Bob /anvil").contains("[Bob] [EE] That's disabled."));
        }
    }

    @Test
    void worldControlSetsTimeWeatherAndGameModes() {
        try (var s = StandinTestServer.start()) {
            // World control starts disabled, so even a plain /time is refused.
            assertTrue(say(s, "@Alex /time day").contains("[Alex] [EE] That's disabled."));
            s.plugin().getConfig().set("world-control.enabled", true);
            assertTrue(say(s, "@Bob /gmc").contains("[Bob] [EE] You don't have permission."));
            var world = Bukkit.getWorlds().get(0);

            // The "night" keyword maps to time 13000, while the console form takes a raw tick
            // number.
            s.run("@Alex op", "@Alex /time night");
            assertEquals(13000L, world.getTime());
            assertTrue(say(s, "time 6000").contains("[console] [EE] Time set to 6000."));
            assertEquals(6000L, world.getTime());
            assertTrue(say(s, "@Alex /time dusk").contains("Unknown time dusk"));
            s.run("@Alex /weather storm");
            assertTrue(world.isThundering());
            s.run("weather clear");
            assertFalse(world.hasStorm());

            Player alex = Bukkit.getPlayer("Alex");
            // Each entry pairs a command alias with a GameMode constant name; the split feeds the
            // name both to the expected message and to GameMode.valueOf, so the text and the real
            // mode are both checked.
            for (var gm : List.of("gmc CREATIVE", "gmsp SPECTATOR", "gma ADVENTURE", "gms SURVIVAL")) {
                String[] w = gm.split(" ");
                assertTrue(say(s, "@Alex /" + w[0]).contains("Game mode set to " + w[1]));
                assertEquals(GameMode.valueOf(w[1]), alex.getGameMode());
            }
            // From the console there is no player whose mode could change.
            assertTrue(say(s, "gmc").contains("This command is player-only."));
        }
    }

    @Test
    void kitsAreClaimedFromTheMenuWithACooldownAndFireKitGivenEvent() {
        try (var s = StandinTestServer.start()) {
            // Alex holds 5 bread when the kits are created, and the later claims hand that bread
            // out, so the kit contents come from Alex's inventory.
            s.run("@Alex give BREAD 5", "@Bob join");
            // The 2 matches the cooldown that a 41-tick wait clears, and the true on Staff marks
            // the kit that non-ops cannot see or claim, as the assertions below show.
            s.plugin().getKitManager().createKit("Starter", Bukkit.getPlayer("Alex"), 2, false);
            s.plugin().getKitManager().createKit("Staff", Bukkit.getPlayer("Alex"), 0, true);
            List<String> given = new ArrayList<>();
            // Records player name, kit name and staff flag for each KitGivenEvent, so the test can
            // check both how many fired and what they carried.
            Bukkit.getPluginManager().registerEvents(new Listener() {
                @EventHandler void on(KitGivenEvent e) { given.add(e.getPlayer().getName() + " " + e.getKit().name() + " " + e.isStaffGiven()); }
            }, s.plugin());

            assertTrue(say(s, "@Bob /kit nope").contains("[Bob] [EE] Unknown kit: nope"));
            // A hidden staff kit gets the same reply as a kit that does not exist, even with its
            // name in another case.
            assertTrue(say(s, "@Bob /kit staff").contains("[Bob] [EE] Unknown kit: staff"));
            String menu = say(s, "@Bob /kit");
            assertTrue(menu.contains(" 10: CHEST x1 \"Starter\" | Click to claim. | Ready to claim!"), menu);
            assertFalse(menu.contains("Staff"), menu);
            assertTrue(say(s, "@Bob click 10").contains("[Bob] [EE] You received the Starter kit."));
            assertEquals(List.of("Bob Starter false"), given);
            // Closing the menu first ensures the repeat claim goes through the command while the
            // two-second cooldown still runs.
            assertTrue(say(s, "@Bob close", "@Bob /kit starter").contains("Still on cooldown"));
            s.waitTicks(41);
            // The second claim adds 5 more bread to the same stack: 5 + 5 gives BREAD x10 in slot
            // 0.
            assertTrue(say(s, "@Bob /kit starter", "@Bob inv").contains(" 0: BREAD x10"));
            assertEquals(2, given.size());
            // What a full inventory cannot hold lands at the player's feet
            s.run("@Cara give STONE 2304", "@Cara /kit starter");
            assertTrue(Bukkit.getWorlds().get(0).getEntities().stream()
                    .anyMatch(e -> e instanceof Item i && i.getItemStack().getType() == Material.BREAD), "no bread dropped");
            // Once Alex is op, the menu also lists the staff kit with its netherite icon.
            assertTrue(say(s, "@Alex op", "@Alex /kit").contains("NETHERITE_INGOT x1 \"Staff\""));

            s.plugin().getConfig().set("kits.enabled", false);
            assertTrue(say(s, "@Bob /kit").contains("[Bob] [EE] Kits are currently disabled."));
        }
    }

    @Test
    void teamCommandsChatGuiAndInvitePicker() {
        try (var s = StandinTestServer.start()) {
            s.run("@Alex join", "@Bob join", "@Cara join");
            assertTrue(say(s, "@Alex /team create").contains("Usage: /team create <name>"));
            assertTrue(say(s, "@Alex /team create Reds").contains("[Alex] [EE] Team Reds created."));
            // The duplicate check ignores case: "reds" collides with "Reds".
            assertTrue(say(s, "@Bob /team create reds").contains("A team named reds already exists."));
            assertTrue(say(s, "@Bob /team create r.b").contains("Team names cannot contain a period."));
            assertTrue(say(s, "@Alex /team invite Zed").contains("That player is not online."));

            // The GUI's invite picker lists players without a team
            String picker = say(s, "@Alex /team", "@Alex click 40");
            assertTrue(picker.contains("[Alex] opened \"Invite a Player\""), picker);
            assertTrue(picker.contains(" 1: PLAYER_HEAD x1 \"Cara\""), picker);
            assertTrue(say(s, "@Alex click 1").contains("[Cara] [EE] Alex has invited you to join team Reds."));
            assertTrue(say(s, "@Cara /team invite accept").contains("[Alex] [EE] Cara has joined the team!"));

            // Team chat: the toggle, and a single line
            String chat = say(s, "@Alex /team chat", "@Alex chat hello team", "wait 2", "wait 0");
            assertTrue(chat.contains("[Cara] [EE] Reds [Team] Alex: hello team"), chat);
            // Bob, outside the team, gets nothing, and the message is not also sent as public
            // chat.
            assertFalse(chat.contains("[Bob] [EE] Reds") || chat.contains("<Alex> hello team"), chat);
            // /team chat with text sends that one line to the team instead of switching modes.
            assertTrue(say(s, "@Cara /team chat one line").contains("[Alex] [EE] Reds [Team] Cara: one line"));

            // Team Combat from the GUI: off keeps teammates from hurting each other
            assertTrue(say(s, "@Alex hit Cara").contains("[Alex] hit on Cara cancelled"));
            assertTrue(say(s, "@Alex /team", "@Alex click 42").contains("[Cara] [EE] Team Combat is now ON."));
            // With combat on, the hit lands and takes Cara from 20.0 to 18.0.
            assertTrue(say(s, "@Alex close", "@Alex hit Cara").contains("[Cara] health 18.0"));

            assertTrue(say(s, "@Cara /team info").contains("[Cara] Members (2): Alex, Cara"));
            assertTrue(say(s, "@Bob /team info reds", "@Bob /team list").contains("[Bob] - Reds (2 members)"));
            assertTrue(say(s, "@Cara /team leave").contains("[Alex] [EE] Cara has left the team."));
            // Bob is added back here so that kick can be checked on a real member.
            s.run("@Alex /team invite Bob", "@Bob /team invite accept");
            assertTrue(say(s, "@Alex /team kick Bob").contains("[Bob] [EE] You were kicked from team Reds."));
            assertTrue(say(s, "@Alex /team disband").contains("[Alex] [EE] Team Reds has been disbanded."));
            assertTrue(say(s, "@Alex /team leave").contains("[Alex] [EE] You are not in a team."));
            // With friendly fire on in the config, a newly created team starts with Team Combat
            // ON.
            s.plugin().getConfig().set("teams.friendly-fire", true);
            assertTrue(say(s, "@Alex /team create Blues", "@Alex /team").contains("\"Team Combat: ON\""));
        }
    }

    @Test
    void showcaseShowsTheHeldItemInChatAndOpensItsView() {
        try (var s = StandinTestServer.start()) {
            // The [hand] tag in chat is replaced with the sender's held item, and the plain
            // "<Alex>" chat line is not printed.
            String chat = say(s, "@Alex give DIAMOND_SWORD", "@Bob join", "@Alex chat look at my [hand]", "wait 2", "wait 0");
            assertTrue(chat.contains("[Bob] look at my [Alex's diamond sword]"), chat);
            assertFalse(chat.contains("<Alex>"), chat);

            String id = Bukkit.getPlayer("Alex").getUniqueId().toString();
            // The view is addressed by Alex's UUID plus a mode; clicking the shown item, closing
            // and listing Bob's inventory checks that nothing can be taken.
            String view = say(s, "@Bob /showcaseview " + id + " hand", "@Bob click 13", "@Bob close", "@Bob inv");
            assertTrue(view.contains("[Bob] opened \"Alex's held item\" (3 rows)"), view);
            assertTrue(view.contains(" 13: DIAMOND_SWORD x1"), view);
            // The click at slot 13 must not put the sword into Bob's own slot 0.
            assertFalse(view.contains("[Bob]  0: DIAMOND_SWORD"), view);
            // The inv mode shows Alex's whole inventory, where the held sword appears at slot 27.
            assertTrue(say(s, "@Bob /showcaseview " + id + " inv").contains(" 27: DIAMOND_SWORD x1"));
            assertTrue(say(s, "@Bob /showcaseview").contains("Usage: /showcaseview <player-uuid> <inv|hand>"));
            // After Alex quits, the UUID no longer resolves to an online player.
            assertTrue(say(s, "@Alex quit", "@Bob /showcaseview " + id + " hand").contains("That player is no longer online."));
        }
    }
}
