// Stand-in for the Bukkit API type org.bukkit.World.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only part of Bukkit's World methods, for example no createExplosion or
 * getEntitiesByClass, so code built against it can call just the members listed here.
 */
public interface World {
    String getName();
    UUID getUID();
    Environment getEnvironment();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    int getHighestBlockYAt(int x, int z);
    Block getHighestBlockAt(int x, int z);
    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z);
    CompletableFuture<Chunk> getChunkAtAsync(Location location);
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate);
    Chunk[] getLoadedChunks();
    boolean isChunkLoaded(int x, int z);
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Location getSpawnLocation();
    boolean setSpawnLocation(Location location);
    long getTime();
    void setTime(long time);
    long getFullTime();
    boolean hasStorm();
    void setStorm(boolean storm);
    boolean isThundering();
    void setThundering(boolean thundering);
    void setWeatherDuration(int duration);
    void setClearWeatherDuration(int duration);
    int getMaxHeight();
    int getMinHeight();
    <T> boolean setGameRule(GameRule<T> rule, T value);
    <T> T getGameRuleValue(GameRule<T> rule);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
    Entity spawnEntity(Location location, EntityType type);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    void strikeLightningEffect(Location location);
    WorldBorder getWorldBorder();

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
