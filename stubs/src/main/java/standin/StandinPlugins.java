// Stand-in host: stand-in plug-ins for PlaceholderAPI and Vault, loaded on request (--placeholderapi,
// --vault). Vault's permission provider answers from the stand-in server's own players; its economy
// provider is only there to be found.
package standin;

import java.util.List;
import java.util.Map;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandinPlugins {
    private StandinPlugins() {}

    /** An empty plug-in that stands for another one by name. */
    static final class Named extends JavaPlugin { }

    static void enablePlaceholderApi(StandinServer server) {
        server.register(new Named(), new PluginDescriptionFile("PlaceholderAPI", "stand-in", Named.class.getName(), "", List.of(), Map.of(), Map.of()));
    }

    static void enableVault(StandinServer server) {
        JavaPlugin vault = server.register(new Named(), new PluginDescriptionFile("Vault", "stand-in", Named.class.getName(), "", List.of(), Map.of(), Map.of()));
        server.getServicesManager().register(Permission.class, new Permission() {
            @Override public String getName() { return "stand-in permissions"; }
            @Override public boolean playerHas(String world, OfflinePlayer player, String permission) {
                StandinPlayer p = server.playerNamed(player.getName());
                return p.hasPermission(permission);
            }
        }, vault, ServicePriority.Normal);
        server.getServicesManager().register(Economy.class, new Economy() { }, vault, ServicePriority.Normal);
    }
}
