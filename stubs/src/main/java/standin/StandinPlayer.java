// Stand-in host: a player. It has a name, UUID, location, inventory, ender chest, health, food,
// game mode, permissions and op; what it is sent is printed as "[Name] ...".
package standin;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class StandinPlayer extends StandinLivingEntity implements Player {
    private String name;
    private String displayName, listName;
    private boolean op, flying, allowFlight, sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private int food = 20, level;
    private float saturation = 5, exhaustion, exp;
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final Set<UUID> hidden = new HashSet<>();
    private final StandinInventory.PlayerInv inventory = new StandinInventory.PlayerInv(this);
    private final StandinInventory enderChest = new StandinInventory(this, InventoryType.ENDER_CHEST, 27, "Ender Chest");
    private StandinView openView;
    private ItemStack cursor;
    private Entity spectatorTarget;
    private final Map<Material, Long> cooldowns = new ConcurrentHashMap<>();
    long firstPlayed, lastPlayed;
    private String clientBrand = "vanilla";
    private Sign editingSign;

    StandinPlayer(StandinServer server, String name, UUID id) {
        super(server, id, EntityType.PLAYER, server.getWorld("world").getSpawnLocation());
        this.name = name;
    }

    /** Prints one line of what this player sees. */
    void print(String line) { server.out("[" + name + "] " + line); }

    // ── Joining ───────────────────────────────────────────────────
    public void setClientBrand(String brand) { clientBrand = brand; }
    void joined() {
        if (firstPlayed == 0) firstPlayed = System.currentTimeMillis();
        lastPlayed = System.currentTimeMillis();
        dead = false;
        server.setOnline(this, true);
    }
    /** Leaves the server: the quit event, then gone. */
    void quit(String reason) {
        if (!isOnline()) return;
        if (openView != null) closeInventory();
        var e = new PlayerQuitEvent(this, name + " left the game");
        server.getPluginManager().callEvent(e);
        lastPlayed = System.currentTimeMillis();
        server.setOnline(this, false);
        if (e.getQuitMessage() != null) server.broadcastMessage(e.getQuitMessage());
    }

    // ── Sender ────────────────────────────────────────────────────
    @Override public void sendMessage(String message) { for (String l : String.valueOf(message).split("\n")) print(StandinServer.strip(l)); }
    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public void sendMessage(Component message) { sendMessage(StandinServer.plain(message)); }
    @Override public void sendActionBar(Component message) { print("actionbar: " + StandinServer.strip(StandinServer.plain(message))); }
    @Override public void showTitle(Title title) { print("title: " + StandinServer.strip(StandinServer.plain(title.title())) + " / " + StandinServer.strip(StandinServer.plain(title.subtitle()))); }
    @Override public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        print("tab header: " + StandinServer.plain(header) + " / footer: " + StandinServer.plain(footer));
    }
    @Override public void sendTitle(String title, String subtitle, int in, int stay, int out) { print("title: " + StandinServer.strip(title) + " / " + StandinServer.strip(subtitle)); }
    @Override public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }
    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean op) { this.op = op; }
    /** Grants (or takes back) one permission node, as a permissions plug-in would. */
    public void grant(String node, boolean value) { if (value) granted.add(node); else granted.remove(node); }

    @Override public boolean isPermissionSet(String node) { return granted.contains(node); }
    @Override public boolean hasPermission(String node) { return has(node, 0); }
    private boolean has(String node, int depth) {
        // A granted "*" matches every node here, whereas Bukkit itself treats "*" as an ordinary
        // node name and leaves wildcards to permission plug-ins.
        if (granted.contains(node) || granted.contains("*")) return true;
        if (depth < 8) for (var e : server.permissionDefaults.entrySet()) {
            if (e.getValue().get("children") instanceof Map<?, ?> ch && Boolean.TRUE.equals(ch.get(node)) && has(e.getKey(), depth + 1)) return true;
        }
        Map<String, Object> spec = server.permissionDefaults.get(node);
        String def = spec == null || spec.get("default") == null ? "op" : String.valueOf(spec.get("default")).toLowerCase();
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    // ── OfflinePlayer ─────────────────────────────────────────────
    @Override public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean hasPlayedBefore() { return firstPlayed > 0 && firstPlayed < lastPlayed - 1 || firstPlayed > 0 && !isOnline(); }
    @Override public long getFirstPlayed() { return firstPlayed; }
    @Override public long getLastPlayed() { return lastPlayed; }
    /**
     * Always false here, whereas Bukkit checks the server's ban list.
     */
    @Override public boolean isBanned() { return false; }

    // ── Names and tab list ────────────────────────────────────────
    @Override public String getDisplayName() { return displayName == null ? name : displayName; }
    @Override public void setDisplayName(String n) { displayName = n; }
    @Override public String getPlayerListName() { return listName == null ? name : listName; }
    @Override public void setPlayerListName(String n) { listName = n; }
    @Override public void playerListName(Component n) { listName = n == null ? null : net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(n); }
    @Override public Component playerListName() { return Component.text(getPlayerListName()); }
    @Override public void displayName(Component n) { displayName = n == null ? null : net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(n); }
    @Override public Component displayName() { return Component.text(getDisplayName()); }
    @Override public void setPlayerListHeader(String h) { print("tab header: " + StandinServer.strip(h)); }
    @Override public void setPlayerListFooter(String f) { print("tab footer: " + StandinServer.strip(f)); }
    @Override public void setPlayerListHeaderFooter(String h, String f) { setPlayerListHeader(h); setPlayerListFooter(f); }

    // ── Acts ──────────────────────────────────────────────────────
    @Override public void kickPlayer(String message) { print("kicked: " + StandinServer.strip(message)); quit(message); }
    @Override public void kick(Component message) { kickPlayer(StandinServer.plain(message)); }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public boolean chat(String message) { new ConsoleLines(server).chat(this, message); return true; }

    @Override public boolean teleport(Location l) { return teleport(l, PlayerTeleportEvent.TeleportCause.PLUGIN); }
    @Override public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        var e = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || e.getTo() == null) return false;
        moveTo(e.getTo());
        print(String.format(java.util.Locale.ROOT, "teleported to %s %.1f %.1f %.1f", location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
        return true;
    }
    /** Sets the location without an event (a plain move is fired by the console line). */
    void setLocation(Location l) { moveTo(l); }

    @Override public void setFlying(boolean v) { flying = v; }
    @Override public boolean isFlying() { return flying; }
    @Override public void setAllowFlight(boolean v) { allowFlight = v; if (!v) flying = false; }
    @Override public boolean getAllowFlight() { return allowFlight; }
    /**
     * Both speeds are ignored here, while Bukkit stores them and rejects values outside -1 to 1.
     */
    @Override public void setFlySpeed(float v) { }
    @Override public void setWalkSpeed(float v) { }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean s) { sneaking = s; }
    @Override public boolean isSprinting() { return false; }
    @Override public void hidePlayer(Plugin plugin, Player p) { hidden.add(p.getUniqueId()); }
    @Override public void showPlayer(Plugin plugin, Player p) { hidden.remove(p.getUniqueId()); }
    @Override public boolean canSee(Player p) { return !hidden.contains(p.getUniqueId()); }
    @Override public int getPing() { return 0; }
    @Override public InetSocketAddress getAddress() { return new InetSocketAddress("127.0.0.1", 25565); }
    @Override public String getClientBrandName() { return clientBrand; }
    @Override public void setSpectatorTarget(Entity e) { spectatorTarget = e; }
    @Override public Entity getSpectatorTarget() { return spectatorTarget; }
    @Override public void openSign(Sign sign) { editingSign = sign; print("opened sign editor"); }
    /** The sign whose editor is open, which closes now (Done was pressed). */
    Sign takeEditingSign() { Sign s = editingSign; editingSign = null; return s; }
    @Override public void openBook(ItemStack book) { print("opened book"); }
    @Override public Location getBedSpawnLocation() { return null; }
    @Override public Location getRespawnLocation() { return null; }
    @Override public void playSound(Location l, Sound s, float v, float p) { }
    @Override public void playSound(Location l, String s, float v, float p) { }
    @Override public void spawnParticle(Particle p, Location l, int c) { }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int l) { level = l; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float e) { exp = e; }
    /**
     * The total is derived from the level alone here, whereas Bukkit keeps a separate running
     * total of experience points.
     */
    @Override public int getTotalExperience() { return level * 7; }
    /**
     * The points are added straight onto exp here, although exp is the 0 to 1 progress toward the
     * next level; Bukkit's giveExp turns points into progress and levels.
     */
    @Override public void giveExp(int amount) { exp += amount; }
    @Override public long getPlayerTime() { return getWorld().getTime(); }
    /**
     * Per-player time is not kept here, so getPlayerTime always follows the world clock, unlike
     * Bukkit, which can offset or fix it per player.
     */
    @Override public void setPlayerTime(long t, boolean relative) { }
    @Override public void resetPlayerTime() { }
    /**
     * Always true here, whereas Bukkit checks the server's whitelist.
     */
    @Override public boolean isWhitelisted() { return true; }
    @Override public void setCollidable(boolean c) { }
    @Override public void setSilent(boolean s) { }
    @Override public void sendBlockChange(Location l, BlockData d) { }
    /**
     * Fixed here, while Bukkit reports the locale the client sent.
     */
    @Override public String getLocale() { return "en_us"; }
    @Override public void updateInventory() { }

    // ── Human ─────────────────────────────────────────────────────
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public org.bukkit.inventory.EntityEquipment getEquipment() { return inventory; }
    @Override public Inventory getEnderChest() { return enderChest; }
    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * No event is fired here, whereas Bukkit fires a PlayerGameModeChangeEvent that plugins can
     * cancel.
     */
    @Override public void setGameMode(GameMode m) { gameMode = m; allowFlight = m == GameMode.CREATIVE || m == GameMode.SPECTATOR; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) closeInventory();
        if (!isOnline()) return null;
        openView = new StandinView(this, inv);
        StandinInventory si = (StandinInventory) inv;
        si.viewers.add(this);
        print("opened \"" + StandinServer.strip(si.getTitle()) + "\" (" + (inv.getSize() + 8) / 9 + " rows)");
        printContents(inv);
        return openView;
    }
    void printContents(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s == null || s.getType().isAir()) continue;
            StringBuilder b = new StringBuilder("  " + i + ": " + s.getType() + " x" + s.getAmount());
            var m = s.getItemMeta();
            if (m != null && m.hasDisplayName()) b.append(" \"").append(StandinServer.strip(m.getDisplayName())).append('"');
            if (m != null && m.hasLore()) for (String l : m.getLore()) b.append(" | ").append(StandinServer.strip(l));
            server.out("[" + name + "]" + b);
        }
    }
    @Override public InventoryView openWorkbench(Location l, boolean force) {
        return openInventory(new StandinInventory(this, InventoryType.WORKBENCH, 10, "Crafting"));
    }
    @Override public InventoryView openAnvil(Location l, boolean force) {
        return openInventory(new StandinInventory(this, InventoryType.ANVIL, 3, "Repairing"));
    }
    @Override
    public void closeInventory() {
        if (openView == null) return;
        StandinView v = openView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(v));
        ((StandinInventory) v.getTopInventory()).viewers.remove(this);
        if (openView == v) openView = null;
        if (cursor != null && !cursor.getType().isAir()) { inventory.addItem(cursor); cursor = null; }
    }
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : new StandinView(this, new StandinInventory(this, InventoryType.CRAFTING, 5, "Crafting")); }
    StandinView openView() { return openView; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    @Override public void setItemOnCursor(ItemStack i) { cursor = i; }
    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int f) { food = f; }
    @Override public float getSaturation() { return saturation; }
    @Override public void setSaturation(float s) { saturation = s; }
    @Override public float getExhaustion() { return exhaustion; }
    @Override public void setExhaustion(float e) { exhaustion = e; }
    /**
     * Always false here, while Bukkit reports true when the player is raising a shield.
     */
    @Override public boolean isBlocking() { return false; }
    @Override public int getCooldown(Material m) { return (int) Math.max(0, cooldowns.getOrDefault(m, 0L) - server.getCurrentTick()); }
    @Override public void setCooldown(Material m, int ticks) { cooldowns.put(m, server.getCurrentTick() + ticks); }
    @Override public boolean hasCooldown(Material m) { return getCooldown(m) > 0; }

    // ── Death ─────────────────────────────────────────────────────
    @Override
    protected void die() {
        var drops = new java.util.ArrayList<ItemStack>();
        for (ItemStack s : inventory.getContents()) if (s != null && !s.getType().isAir()) drops.add(s.clone());
        String msg = killer != null ? name + " was slain by " + killer.getName() : name + " died";
        var e = new PlayerDeathEvent(this, drops, 0, msg, false, false);
        server.getPluginManager().callEvent(e);
        if (!e.getKeepInventory()) {
            inventory.clear();
            for (ItemStack s : e.getDrops()) getWorld().dropItemNaturally(getLocation(), s);
        }
        if (e.getDeathMessage() != null) server.broadcastMessage(e.getDeathMessage());
        // Respawn happens at once here with no respawn event; on a Bukkit server the player stays
        // dead until respawning, which fires a PlayerRespawnEvent whose location plugins may
        // change.
        health = getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue();
        food = 20;
        killer = null;
        for (var pe : getActivePotionEffects()) removePotionEffect(pe.getType());
        moveTo(server.getWorld("world").getSpawnLocation());
        print("respawned at spawn");
    }
}
