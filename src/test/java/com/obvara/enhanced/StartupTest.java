/*
 * Starts the plug-in on a test server and checks that it enables, writes its config, gives every
 * command in its description an executor and registers four API services. A second test checks the
 * help and status output, and that a home set before shutdown still teleports after a restart on
 * the same folder.
 */
package com.obvara.enhanced;

import static com.obvara.enhanced.StandinTestServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvara.enhanced.api.ConsoleBridgeService;
import com.obvara.enhanced.api.KitService;
import com.obvara.enhanced.api.PlayerDataService;
import com.obvara.enhanced.api.PunishmentService;
import java.io.File;
import java.util.List;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartupTest {

    @Test
    void startsWithEveryCommandJoinedAndTheFourServices() {
        try (var s = StandinTestServer.start()) {
            assertTrue(s.plugin().isEnabled());
            assertTrue(new File(s.dir, "plugins/EventsEnhanced/config.yml").isFile());
            // Collects the declared command names that have no PluginCommand or one without an
            // executor; an empty list means every command is wired.
            var missing = s.plugin().getDescription().getCommands().keySet().stream()
                    .filter(name -> s.plugin().getCommand(name) == null || s.plugin().getCommand(name).getExecutor() == null)
                    .toList();
            assertEquals(List.of(), missing, "plugin.yml commands without an executor");
            for (Class<?> service : List.of(PunishmentService.class, KitService.class, PlayerDataService.class, ConsoleBridgeService.class)) {
                assertNotNull(Bukkit.getServicesManager().load(service), service.getSimpleName());
            }
        }
    }

    @Test
    void helpAndStatusAnswerAndDataSurvivesARestart() {
        File dir;
        try (var s = StandinTestServer.start()) {
            dir = s.dir;
            String status = text(s.run("ee status"));
            // No player line has run yet, so the count is 0 of 20.
            assertTrue(status.contains("Players:       0/20"), status);
            String help = text(s.run("@Alex /ehelp"));
            assertTrue(help.contains("[Alex] /menu — Open the main GUI hub"), help);
            // From the console, help is paged; only the page prefix is checked, so the total page
            // count may change.
            assertTrue(text(s.run("ehelp")).contains("Page 1/"));
            s.run("@Alex /sethome base");
        }
        try (var s = StandinTestServer.restart(dir)) {
            s.run("@Alex /home base");
            // Waits 70 ticks after /home, since the teleport line is looked for in that later
            // output.
            String homes = text(s.waitTicks(70));
            assertTrue(homes.contains("[Alex] teleported to world"), homes);
        }
    }
}
