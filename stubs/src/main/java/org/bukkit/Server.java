// Stand-in for the Bukkit API type org.bukkit.Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only part of Bukkit's Server methods, for example no getWorldContainer or createWorld,
 * so code using this interface compiles against that part alone.
 */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    OfflinePlayer getOfflinePlayerIfCached(String name);
    OfflinePlayer[] getOfflinePlayers();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    List<World> getWorlds();
    World getWorld(String name);
    World getWorld(UUID id);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    Inventory createInventory(InventoryHolder owner, int size, net.kyori.adventure.text.Component title);
    Inventory createInventory(InventoryHolder owner, org.bukkit.event.inventory.InventoryType type, String title);
    Inventory createInventory(InventoryHolder owner, org.bukkit.event.inventory.InventoryType type, net.kyori.adventure.text.Component title);
    ConsoleCommandSender getConsoleSender();
    boolean isPrimaryThread();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    BossBar createBossBar(String title, BarColor color, BarStyle style);
    double[] getTPS();
    int getMaxPlayers();
    int broadcastMessage(String message);
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
    String getMotd();
    String getVersion();
    String getName();
    java.util.logging.Logger getLogger();
}
