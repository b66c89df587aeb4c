// Stand-in for the Bukkit API type org.bukkit.entity.Entity.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Declares only part of Bukkit's Entity; getPassengers and setGravity, among others, are absent.
 */
public interface Entity extends org.bukkit.command.CommandSender, org.bukkit.persistence.PersistentDataHolder {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Location location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause cause);
    CompletableFuture<Boolean> teleportAsync(Location location);
    List<Entity> getNearbyEntities(double x, double y, double z);
    void remove();
    boolean isDead();
    boolean isValid();
    int getEntityId();
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setGlowing(boolean glowing);
    boolean isGlowing();
    void setInvulnerable(boolean flag);
    boolean isInvulnerable();
    org.bukkit.util.Vector getVelocity();
    void setVelocity(org.bukkit.util.Vector velocity);
    int getTicksLived();
    boolean isOnGround();
    void setFireTicks(int ticks);
    int getFireTicks();
}
