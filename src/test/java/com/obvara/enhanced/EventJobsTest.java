/*
 * Each test starts its own StandinTestServer in a try-with-resources block, sometimes with extra
 * config.yml lines, so no state carries from one test to the next. Scripted lines drive it: "@Name
 * ..." acts as that player, bare lines act as the console, and "wait" lines let time pass. Each
 * test then asserts on the captured output text. The tests cover the hunt schedule and its stop
 * from the staff menu, the crown event and its prize, and how both schedules follow the module
 * toggles. They also cover combat tagging and its limits, the item limiter, custom items and
 * custom recipes.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.junit.jupiter.api.Test;

/** Issue 10, jobs 1-4: the hunt and crown events, combat tagging, the item limiter and recipes. */
class EventJobsTest {


    @Test
    void huntWarnsAndStartsOnItsCycleAndStopsFromTheEventManager() {
        // The value is in epoch seconds. With cycle-hours 1, a first event at now - 3600 + 62 puts
        // the next cycle at about now + 62, so the one-minute warning falls about 2 s in, inside
        // the 60 ticks waited below.
        long now = System.currentTimeMillis() / 1000L;
        try (var s = StandinTestServer.start("hunt:\n  cycle-hours: 1\n  warning-minutes: 1\n  hunt-minutes: 1\n"
                + "  first-event-time: " + (now - 3600 + 62))) {
            s.run("@Alex join");
            String warn = text(s.waitTicks(60));
            assertTrue(warn.contains("[Alex] [EE] WARNING! Hunt Event starts in 1 minutes!"), warn);
            // Three failures in one run: Alex lacks permission to start a hunt, the console passes
            // a cycle that is not a number, and the console gives "duration" with no value, which
            // prints the usage line.
            String errors = text(s.run("@Alex /hunt start", "hunt set cycle x", "hunt set duration"));
            assertTrue(errors.contains("[Alex] [EE] You don't have permission for this."), errors);
            assertTrue(errors.contains("[console] [EE] Invalid number: x"), errors);
            assertTrue(errors.contains("[console] [EE] Usage: /hunt set <cycle|duration|warning> <value>"), errors);

            // The next cycle 2 s away: the reloaded schedule starts the hunt by itself.
            s.plugin().getConfig().set("hunt.first-event-time", System.currentTimeMillis() / 1000L - 3600 + 2);
            // saveConfig writes the changed first-event-time to config.yml before "hunt reload"
            // rebuilds the schedule.
            s.plugin().saveConfig();
            s.run("hunt reload");
            // 70 ticks cover the two seconds until the hunt starts, with some margin.
            String started = text(s.waitTicks(70));
            assertTrue(started.contains("[Alex] [EE] ⚔ HUNT EVENT has begun! Nobody can hide from the locator bar for 1m!"), started);
            // Only the "00:5" prefix is matched, so any remaining time from 00:50 to 00:59 passes;
            // the exact second depends on how far the hunt has run.
            assertTrue(started.contains("[Alex] bossbar: ⚔ HUNT EVENT | Nobody can hide | 00:5"), started);

            // Bob joins after the hunt began and still gets the bar. His sneak is cancelled and
            // wearing the carved pumpkin is refused, and the status confirms the hunt is still
            // active.
            String joined = text(s.run("@Bob join", "@Bob sneak", "@Bob give CARVED_PUMPKIN", "@Bob wear CARVED_PUMPKIN", "wait 2", "hunt status"));
            assertTrue(joined.contains("[Bob] bossbar: ⚔ HUNT EVENT"), joined);
            assertTrue(joined.contains("[Bob] sneak cancelled"), joined);
            assertTrue(joined.contains("[Bob] [EE] You can't hide from the locator bar during a Hunt Event!"), joined);
            assertTrue(joined.contains("[console] Status:      ACTIVE"), joined);

            // Staff OS > Events > Event Manager > Stop Event ends the hunt and announces no crown end.
            String stopped = text(s.run("@Alex op", "@Alex /staff", "@Alex click 14", "@Alex click 10", "@Alex click 15"));
            assertTrue(stopped.contains("[Bob] [EE] The Hunt Event has ended."), stopped);
            // Stopping the hunt this way must announce only the hunt's end, never a crown end.
            assertFalse(stopped.contains("Crown Event has ended"), stopped);
            // The stop also shows in the manager's state, not only in chat.
            assertFalse(s.plugin().getHuntManager().isActive());
        }
    }

    @Test
    void crownPassesOnKillAndQuitVanishesStaffAndItsPrizeIsClaimed() {
        try (var s = StandinTestServer.start()) {
            // Three failures in one run: a player without permission, a target name that matches
            // no online player, and a stop while no crown event is running.
            String errors = text(s.run("@Alex /crown start", "crown start Nobody", "crown stop"));
            assertTrue(errors.contains("[Alex] [EE] You don't have permission for this."), errors);
            assertTrue(errors.contains("[console] [EE] Player not found: Nobody"), errors);
            assertTrue(errors.contains("[console] [EE] The Crown Event is not active."), errors);

            // Sam is staff with staff-mode vanish off and "vanish during events" on.
            s.run("@Sam op", "@Sam /staff", "@Sam click 34", "@Sam click 10", "@Sam click 10", "@Sam click 23", "@Sam close");
            // No event runs yet, so the "vanish during events" setting has not hidden Sam.
            assertFalse(s.plugin().getVanishManager().isVanished(Bukkit.getPlayerExact("Sam")));
            // Puts a bundle holding one stack of 3 diamonds in Sam's main hand, so /crown setprize
            // has a bundle to read its items from.
            s.server.call(() -> {
                ItemStack bundle = new ItemStack(Material.BUNDLE);
                BundleMeta meta = (BundleMeta) bundle.getItemMeta();
                meta.addItem(new ItemStack(Material.DIAMOND, 3));
                bundle.setItemMeta(meta);
                Bukkit.getPlayerExact("Sam").getInventory().setItemInMainHand(bundle);
                return null;
            });
            String prize = text(s.run("@Sam /crown setprize", "crown prizeinfo"));
            // "1 item(s)" counts the single stack in the bundle, not the 3 diamonds in it.
            assertTrue(prize.contains("[Sam] [EE] Prize set — 1 item(s) saved from the BUNDLE."), prize);
            assertTrue(prize.contains("Item prizes: 1 item(s) stored."), prize);

            // The crown starts on Alex, and Bob takes it by killing Alex. Bob's /spawn is then
            // refused while he holds it. When Bob quits, the crown goes back to Alex, and the two
            // waits let the event's timers run.
            String passed = text(s.run("@Alex join", "crown start Alex", "@Bob join", "@Bob kill Alex", "crown holder",
                    "@Bob /spawn", "@Bob quit", "crown holder", "wait 25", "wait 0"));
            assertTrue(passed.contains("[Bob] bossbar: 👑 CROWN EVENT | Alex has the crown"), passed);
            assertTrue(passed.contains("[Alex] [EE] Bob now holds the crown!"), passed);
            assertTrue(passed.contains("[console] [EE] Bob holds the crown."), passed);
            assertTrue(passed.contains("[Bob] [EE] You can't do that while holding the Crown — you need to stay findable!"), passed);
            assertTrue(passed.contains("[Alex] [EE] Alex now holds the crown!"), passed);
            assertTrue(passed.contains("[console] [EE] Alex holds the crown."), passed);
            // With an event active, staff who chose to vanish during events are now hidden.
            assertTrue(s.plugin().getVanishManager().isVanished(Bukkit.getPlayerExact("Sam")));

            // Stopping the crown event and waiting again brings Sam back into view.
            s.run("crown stop", "wait 25", "wait 0");
            assertFalse(s.plugin().getVanishManager().isVanished(Bukkit.getPlayerExact("Sam")));
            // A duration of 0 lets the crown end on the next check, so Alex wins within the wait.
            // The first /claim pays the stored items and the second finds none pending. Clearing
            // the prize then leaves prizeinfo with nothing set.
            String won = text(s.run("crown set duration 0", "crown start Alex", "wait 25",
                    "@Alex /claim", "@Alex /claim", "crown clearprize", "crown prizeinfo"));
            assertTrue(won.contains("[Alex] [EE] 👑 Alex survived with the crown! They win the prize!"), won);
            assertTrue(won.contains("[Alex] [EE] You have been awarded your crown prize items!"), won);
            assertTrue(won.contains("[Alex] [EE] You do not have a pending crown prize."), won);
            assertTrue(won.contains("[console] [EE] No item prize set."), won);
            // The diamonds saved from Sam's bundle reach Alex's inventory.
            assertTrue(Bukkit.getPlayerExact("Alex").getInventory().contains(Material.DIAMOND));
        }
    }

    @Test
    void eventSchedulesFollowTheModuleTogglerAndTheCrownCycle() {
        try (var s = StandinTestServer.start()) {
            // A crown cycle of 2 plus a reload gives the crown a schedule, and Alex opens the
            // staff menu page used for the toggles below.
            s.run("crown set cycle 2", "ee reload", "@Alex op", "@Alex /staff", "@Alex click 22");
            assertTrue(text(s.run("crown status")).contains("Next event:  in "));
            // These two clicks switch the modules off, after which neither event is scheduled; the
            // same two clicks later switch them back on.
            s.run("@Alex click 10", "@Alex click 11");
            assertTrue(text(s.run("hunt status")).contains("Next event:  Not scheduled"));
            assertTrue(text(s.run("crown status")).contains("Next event:  Not scheduled"));
            s.run("@Alex click 10", "@Alex click 11");
            assertTrue(text(s.run("hunt status")).contains("Next event:  in "));
            assertTrue(text(s.run("crown status")).contains("Next event:  in "));
            // A crown cycle of 0 leaves the crown unscheduled even while its module is on.
            assertTrue(text(s.run("crown set cycle 0", "ee reload", "crown status")).contains("Next event:  Not scheduled"));
        }
    }

    @Test
    void aHitTagsBothWithABarThatRestrictsCommandsTeleportsArmourAndPearls() {
        // A hit tags for 2 s, followed by 1 s in the lighter tagged state. /spawn is blocked, a
        // netherite chestplate may not sit in the armour slot, and pearls in flight over 1 s
        // fizzle only while in combat.
        try (var s = StandinTestServer.start("combat:\n  tag-duration-seconds: 2\n  tagged-duration-seconds: 1\n"
                + "  blocked-commands: [spawn]\n  disabled-items: {NETHERITE_CHESTPLATE: {armor-slot: true}}\n"
                + "  pearl-stasis-prevention: {enabled: true, combat-only: true, max-flight-seconds: 1}")) {
            // Alex is not tagged yet, so the pearl lands after 25 ticks of flight despite the 1 s
            // limit, because the limit is combat-only.
            String free = text(s.run("@Alex give ENDER_PEARL 2", "@Alex pearl", "wait 25", "@Alex pearl land"));
            assertTrue(free.contains("[Alex] teleported to world 8.5"), free);

            // One hit tags both players. /sethome is still allowed, while /spawn (listed) and
            // /home (a teleport) are refused. The chestplate is stripped, and this time the pearl
            // fizzles.
            String tagged = text(s.run("@Alex hit Bob", "@Alex /spawn", "@Alex /sethome a", "@Alex /home a",
                    "@Alex give NETHERITE_CHESTPLATE", "@Alex wear NETHERITE_CHESTPLATE", "@Alex pearl", "wait 25", "@Alex pearl land"));
            assertTrue(tagged.contains("[Alex] [EE] ⚔ You are now combat tagged! Do not log out!"), tagged);
            assertTrue(tagged.contains("[Bob] [EE] ⚔ You are now combat tagged! Do not log out!"), tagged);
            assertTrue(tagged.contains("[Alex] [EE] Home a set."), tagged);
            // split with limit -1 keeps trailing empty parts, so the part count minus one is the
            // number of matches: "xAyAz" split on "A" gives 3 parts, meaning 2 refusals, one each
            // for /spawn and /home.
            assertEquals(2, tagged.split("\\[Alex\\] \\[EE\\] You cannot use that command while in combat!", -1).length - 1, tagged);
            assertTrue(tagged.contains("[Bob] bossbar: ⚔ IN COMBAT | Disengages in: "), tagged);
            assertTrue(tagged.contains("[Alex] [EE] That ender pearl was in flight too long and fizzled out (stasis prevention)."), tagged);
            // The worn netherite chestplate was taken out of the armour slot.
            assertNull(Bukkit.getPlayerExact("Alex").getInventory().getChestplate());

            // After 60 more ticks, the 2 s tag has passed into the 1 s tagged state, which allows
            // logging out but not teleporting, and that state has ended too.
            String over = text(s.waitTicks(60));
            assertTrue(over.contains("[Alex] [EE] ⚠ You are now combat-tagged. You can log out, but cannot teleport."), over);
            assertTrue(over.contains("[Alex] [EE] You are no longer in combat."), over);
        }
    }

    @Test
    void itemLimiterBlocksNetheriteAndEnchantsAndCustomItemsAndRecipesWork() {
        // Mending is disabled, and diamond swords get a 2.5 damage multiplier. The "ruby" recipe
        // puts a diamond beside a gold ingot in a one-row shape and yields 2 emeralds.
        try (var s = StandinTestServer.start("items:\n  disabled-enchants: [mending]\n"
                + "  custom-items: {DIAMOND_SWORD: {damage-multiplier: 2.5}}\n"
                + "recipes:\n  ruby:\n    shape: [AB]\n    ingredients:\n"
                + "      A: {==: org.bukkit.inventory.ItemStack, type: DIAMOND}\n"
                + "      B: {==: org.bukkit.inventory.ItemStack, type: GOLD_INGOT}\n"
                + "    result: {==: org.bukkit.inventory.ItemStack, type: EMERALD, amount: 2}")) {
            // A non-op player is refused, the menu form needs a player and so fails from the
            // console, and "maybe" is neither on nor off, which prints the usage line.
            String errors = text(s.run("@Alex /itemlimiter", "itemlimiter", "itemlimiter netheritearmor maybe"));
            assertTrue(errors.contains("[Alex] [EE] You don't have permission for this."), errors);
            assertTrue(errors.contains("[console] Player only."), errors);
            assertTrue(errors.contains("[console] [EE] Usage: /itemlimiter [netheritearmor|netheritetools <on|off>]"), errors);

            // With netherite armour turned off from the console, Bob's first smithing gives
            // nothing. Alex's menu shows the item marked OFF, and after Alex clicks it Bob's
            // second smithing succeeds, so the click switches crafting back on. Mending is
            // refused, while protection 4 is allowed.
            String smithing = text(s.run("itemlimiter netheritearmor off", "@Bob give DIAMOND_CHESTPLATE",
                    "@Bob smith NETHERITE_CHESTPLATE", "@Alex op", "@Alex /itemlimiter", "@Alex click 20", "@Bob smith NETHERITE_CHESTPLATE",
                    "@Bob enchant mending", "@Bob enchant protection 4"));
            assertTrue(smithing.contains("[console] [EE] Netherite armor crafting: disabled."), smithing);
            assertTrue(smithing.contains("[Bob] smithing gives no result"), smithing);
            assertTrue(smithing.contains("[Alex]  20: NETHERITE_CHESTPLATE x1 \"Netherite Armor Crafting: OFF\""), smithing);
            assertTrue(smithing.contains("[Bob] upgraded to NETHERITE_CHESTPLATE"), smithing);
            assertTrue(smithing.contains("[Bob] enchanting cancelled"), smithing);
            assertTrue(smithing.contains("[Bob] enchanted NETHERITE_CHESTPLATE with protection 4"), smithing);

            // A right-click into the air arrives cancelled (no block to use) and still meets the cooldown
            s.plugin().getConfig().set("items.ender-pearl.cooldown", 20);
            // The cooldown is set to 20 just before Dee's two uses, so the second use finds the
            // pearl on cooldown.
            assertTrue(text(s.run("@Dee give ENDER_PEARL 2", "@Dee use", "@Dee use")).contains("[Dee] [EE] ender pearl is on cooldown for "));

            // A shift-click from the player's own inventory into an open ender chest meets the block too
            s.plugin().getConfig().set("items.custom-items.TNT.no-enderchest", true);
            s.run("@Eve give TNT");
            // Opens Eve's own ender chest as the top inventory, so the shift-click on her
            // inventory slot 54 tries to move the TNT into it.
            s.server.call(() -> s.server.playerNamed("Eve").openInventory(s.server.playerNamed("Eve").getEnderChest()));
            assertTrue(text(s.run("@Eve click 54 shift")).contains("[Eve] [EE] That item cannot be stored in an ender chest."));
            // The refusal also kept the TNT out of the chest, beyond just sending the message.
            assertFalse(s.server.playerNamed("Eve").getEnderChest().contains(Material.TNT));

            // Alex's hit with a diamond sword leaves Bob at 15 health under the 2.5 multiplier.
            // The shift-click on slot 29 of the limiter menu then registers the held sword as a
            // custom item.
            String custom = text(s.run("@Alex close", "@Alex give DIAMOND_SWORD", "@Alex hit Bob", "@Alex /itemlimiter", "@Alex click 29 shift"));
            assertTrue(custom.contains("[Bob] health 15.0"), custom);
            assertTrue(custom.contains("[Alex] [EE] Registered DIAMOND_SWORD as a custom item."), custom);

            // Crafting with a diamond and a gold ingot yields 2 emeralds under the key built from
            // the recipe name. The menu then lists the recipe and opens a three-row view whose
            // slot 2 holds the gold ingot.
            String recipe = text(s.run("@Sam give DIAMOND", "@Sam give GOLD_INGOT", "@Sam craft", "@Sam /menu", "@Sam click 25", "@Sam click 0"));
            assertTrue(recipe.contains("[Sam] crafted 2 EMERALD (eventsenhanced:custom_recipe_ruby)"), recipe);
            assertTrue(recipe.contains("[Sam]  0: EMERALD x2 | Click to view the full recipe."), recipe);
            assertTrue(recipe.contains("[Sam] opened \"Recipe | ruby\" (3 rows)"), recipe);
            assertTrue(recipe.contains("[Sam]  2: GOLD_INGOT x1"), recipe);

            // The recipe editor keeps its grid, result and typed ID across the ID prompt
            s.run("@Rae op", "@Rae give DIAMOND 2", "@Rae give GOLD_INGOT", "@Rae /staff", "@Rae click 32", "@Rae click 11", "@Rae click 45",
                    "@Rae click 54", "@Rae click 1", "@Rae click 55", "@Rae click 13", "@Rae click 22", "@Rae book myrecipe", "wait 2");
            assertTrue(text(s.run("@Rae click 24")).contains("[Rae] [EE] Recipe saved and registered."));
            // The editor stored the recipe under the ID typed into the book.
            assertTrue(s.plugin().getRecipeManager().get("myrecipe") != null);
        }
    }
}
