// Stand-in host: an entity in a stand-in world (items on the ground, mobs, projectiles).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class StandinEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    protected final StandinServer server;
    private final UUID id;
    private final EntityType type;
    private final int entityId = IDS.incrementAndGet();
    protected Location location;
    protected boolean dead;
    private String customName;
    private boolean glowing, invulnerable;
    private Vector velocity = new Vector(0, 0, 0);
    private int fireTicks;
    private final long spawnTick;
    private final PersistentDataContainer pdc = new ItemMetaImpl.DataContainer();

    protected StandinEntity(StandinServer server, UUID id, EntityType type, Location location) {
        this.server = server; this.id = id; this.type = type; this.location = location; this.spawnTick = server.getCurrentTick();
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean teleport(Location l) { return teleport(l, PlayerTeleportEvent.TeleportCause.PLUGIN); }
    @Override public boolean teleport(Location l, PlayerTeleportEvent.TeleportCause cause) { moveTo(l); return true; }
    void moveTo(Location l) {
        World old = getWorld();
        location = l.clone();
        if (old != location.getWorld() && !(this instanceof StandinPlayer)) {
            ((StandinWorld) old).removeEntity(this);
            ((StandinWorld) location.getWorld()).addEntity(this);
        }
    }
    @Override public CompletableFuture<Boolean> teleportAsync(Location l) { return CompletableFuture.completedFuture(teleport(l)); }
    @Override public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> out = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        out.remove(this);
        return out;
    }
    @Override public void remove() { dead = true; ((StandinWorld) getWorld()).removeEntity(this); }
    @Override public boolean isDead() { return dead; }
    /**
     * Valid here means only not removed, while Bukkit also counts an entity invalid once it has
     * been unloaded from its world.
     */
    @Override public boolean isValid() { return !dead; }
    @Override public int getEntityId() { return entityId; }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String n) { customName = n; }
    /**
     * The flag is dropped here, while in Bukkit it decides whether the custom name shows above the
     * entity.
     */
    @Override public void setCustomNameVisible(boolean v) { }
    @Override public void setGlowing(boolean g) { glowing = g; }
    @Override public boolean isGlowing() { return glowing; }
    @Override public void setInvulnerable(boolean f) { invulnerable = f; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector v) { velocity = v.clone(); }
    @Override public int getTicksLived() { return (int) (server.getCurrentTick() - spawnTick); }
    @Override public boolean isOnGround() { return location.getBlock().getRelative(0, -1, 0).getType().isSolid(); }
    @Override public void setFireTicks(int t) { fireTicks = t; }
    @Override public int getFireTicks() { return fireTicks; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override public void sendMessage(String message) { }
    @Override public void sendMessage(String... messages) { }
    @Override public void sendMessage(Component message) { }
    @Override public String getName() { return customName != null ? customName : type.name(); }
    @Override public Server getServer() { return server; }
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean op) { }
    @Override public boolean hasPermission(String permission) { return false; }
    @Override public boolean isPermissionSet(String permission) { return false; }
    @Override public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }
}
