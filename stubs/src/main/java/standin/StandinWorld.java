// Stand-in host: a flat world. Bedrock at -64, stone up to 60, dirt to 63, grass at 64 (netherrack
// in the nether, end stone in the end), air above; changed blocks and entities are kept.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Serves a flat generated world, with changed blocks, block states and spawned entities kept in
 * maps; unlike Bukkit, it reports every chunk as loaded and shows no particles, sounds or
 * lightning.
 */
public class StandinWorld implements World {
    static final int GROUND = 64;
    private final StandinServer server;
    private final String name;
    private final UUID uid;
    private final Environment env;
    private final Map<Long, Material> changed = new ConcurrentHashMap<>();
    private final Map<Long, StandinBlockState> states = new ConcurrentHashMap<>();
    private final List<StandinEntity> entities = new CopyOnWriteArrayList<>();
    private final Map<String, Object> rules = new ConcurrentHashMap<>();
    private final Map<Long, StandinChunk> chunks = new ConcurrentHashMap<>();
    private long time = 1000;
    private boolean storm, thunder;
    private Location spawn;

    StandinWorld(StandinServer server, String name, Environment env) {
        this.server = server; this.name = name; this.env = env;
        // The UID comes from the name, so two worlds with the same name get the same UID; a real
        // server keeps a random UID for each world folder.
        this.uid = UUID.nameUUIDFromBytes(name.getBytes());
        this.spawn = new Location(this, 0.5, GROUND + 1, 0.5);
    }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    Material typeAt(int x, int y, int z) {
        Material m = changed.get(key(x, y, z));
        if (m != null) return m;
        if (y < -64 || y > GROUND) return Material.AIR;
        if (y == -64) return Material.BEDROCK;
        if (env == Environment.NETHER) return Material.NETHERRACK;
        if (env == Environment.THE_END) return Material.END_STONE;
        return y == GROUND ? Material.GRASS_BLOCK : y > GROUND - 4 ? Material.DIRT : Material.STONE;
    }
    void setType(int x, int y, int z, Material m) { if (typeAt(x, y, z) != m) states.remove(key(x, y, z)); changed.put(key(x, y, z), m); }
    void putState(Block b, StandinBlockState s) { states.put(key(b.getX(), b.getY(), b.getZ()), s); }
    StandinBlockState stateAt(StandinBlock b) {
        return states.computeIfAbsent(key(b.getX(), b.getY(), b.getZ()), k -> new StandinBlockState(b.getType(), b));
    }

    void addEntity(StandinEntity e) { entities.add(e); getChunkAt(e.getLocation()); } // its chunk is loaded
    void removeEntity(StandinEntity e) { entities.remove(e); }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return env; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandinBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y > getMinHeight(); y--) if (!typeAt(x, y, z).isAir()) return y;
        return getMinHeight();
    }
    @Override public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }
    @Override public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xFFFFFFFFL), k -> new StandinChunk(this, x, z)); }
    @Override public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) { return CompletableFuture.completedFuture(getChunkAt(x, z)); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(Location l) { return CompletableFuture.completedFuture(getChunkAt(l)); }
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean gen) { return getChunkAtAsync(x, z); }
    @Override public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }
    @Override public boolean isChunkLoaded(int x, int z) { return true; }

    @Override public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>(getPlayers());
        out.addAll(entities);
        return out;
    }
    @Override public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof LivingEntity l) out.add(l);
        return out;
    }
    @Override public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }
    @Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location o = e.getLocation();
            if (Math.abs(o.getX() - l.getX()) <= x && Math.abs(o.getY() - l.getY()) <= y && Math.abs(o.getZ() - l.getZ()) <= z) out.add(e);
        }
        return out;
    }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    @Override public boolean setSpawnLocation(Location l) { spawn = l.clone(); return true; }
    @Override public long getTime() { return time % 24000; }
    @Override public void setTime(long t) { time = t; }
    @Override public long getFullTime() { return time; }
    @Override public boolean hasStorm() { return storm; }
    @Override public void setStorm(boolean s) { storm = s; }
    @Override public boolean isThundering() { return thunder; }
    @Override public void setThundering(boolean t) { thunder = t; }
    @Override public void setWeatherDuration(int d) { }
    /**
     * Clears the weather at once and ignores the duration, unlike Bukkit, which sets how long
     * clear weather lasts.
     */
    @Override public void setClearWeatherDuration(int d) { storm = false; thunder = false; }
    @Override public int getMaxHeight() { return 320; }
    @Override public int getMinHeight() { return -64; }
    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) { rules.put(rule.getName(), value); return true; }
    @SuppressWarnings("unchecked")
    @Override public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.get(rule.getName()); }
    @Override public Item dropItem(Location l, ItemStack item) {
        StandinItem i = new StandinItem(server, l.clone(), item);
        addEntity(i);
        return i;
    }
    /**
     * Drops at the exact location, unlike Bukkit, which adds a small random offset.
     */
    @Override public Item dropItemNaturally(Location l, ItemStack item) { return dropItem(l, item); }
    @Override public Entity spawnEntity(Location l, EntityType type) {
        StandinEntity e = StandinMob.create(server, type, l.clone());
        var ev = new org.bukkit.event.entity.CreatureSpawnEvent(e, org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.CUSTOM);
        if (e instanceof LivingEntity) {
            server.getPluginManager().callEvent(ev);
            if (ev.isCancelled()) return e;
        }
        addEntity(e);
        return e;
    }
    @Override public void spawnParticle(Particle p, Location l, int count) { }
    @Override public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz) { }
    @Override public void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) { }
    @Override public void playSound(Location l, Sound s, float v, float p) { }
    @Override public void playSound(Location l, String s, float v, float p) { }
    @Override public void strikeLightningEffect(Location l) { }
    @Override public WorldBorder getWorldBorder() {
        return new WorldBorder() {
            public double getSize() { return 60_000_000; }
            public Location getCenter() { return new Location(StandinWorld.this, 0, 0, 0); }
        };
    }
    @Override public String toString() { return "StandinWorld{" + name + "}"; }
}
