// Stand-in host: a plain console server in place of a Paper Minecraft server. It loads one plug-in
// jar (or classes folder) from its plugin.yml, calls onEnable, ticks 20 times a second, runs the
// console lines of STANDIN.md on the server thread and calls onDisable on `stop` or end of input.
// It is not a Minecraft server: no network, no real world generation, no physics.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandinServer implements Server {
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandinPlayer> online = new ConcurrentHashMap<>();
    private final Map<UUID, StandinPlayer> known = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new ConcurrentHashMap<>();
    private final List<Consumer<String>> outputListeners = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Runnable> lineQueue = new LinkedBlockingQueue<>();
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinServicesManager servicesManager = new StandinServicesManager();
    private final StandinScheduler scheduler = new StandinScheduler(this);
    private final ConsoleSender console = new ConsoleSender(this);
    private final Logger logger = Logger.getLogger("Server");
    private final File workDir;
    private Thread mainThread;
    private volatile boolean running;
    private volatile long currentTick;
    private final long[] tickStarts = new long[20 * 60 * 15];
    private int waitTicks;
    final Map<String, Map<String, Object>> permissionDefaults = new ConcurrentHashMap<>();

    public StandinServer(File workDir) {
        this.workDir = workDir;
        logger.setUseParentHandlers(false);
        logger.addHandler(consoleHandler(null));
        for (var env : World.Environment.values()) {
            if (env == World.Environment.CUSTOM) continue;
            String name = switch (env) { case NETHER -> "world_nether"; case THE_END -> "world_the_end"; default -> "world"; };
            worlds.put(name, new StandinWorld(this, name, env));
        }
        Bukkit.setServer(this);
    }

    // ── Output ────────────────────────────────────────────────────

    /** Prints one line of output and hands it to the listeners (tests read it there). */
    public void out(String line) {
        System.out.println(line);
        for (var l : outputListeners) l.accept(line);
    }
    public void addOutputListener(Consumer<String> l) { outputListeners.add(l); }
    public void removeOutputListener(Consumer<String> l) { outputListeners.remove(l); }

    static String plain(Component c) {
        return c == null ? "" : net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText().serialize(c);
    }
    static String strip(String s) {
        return s == null ? "" : ChatColor.stripColor(s.replaceAll("(?i)[&\u00A7]x([&\u00A7][0-9a-f]){6}", "").replaceAll("(?i)&([0-9a-fk-orx])", "\u00A7$1"));
    }

    Handler consoleHandler(String pluginName) {
        return new Handler() {
            @Override public void publish(LogRecord r) {
                String msg = r.getMessage();
                if (r.getParameters() != null) msg = java.text.MessageFormat.format(msg, r.getParameters());
                out("[console] " + (pluginName == null ? "" : "[" + pluginName + "] ") + (r.getLevel().intValue() >= 900 ? r.getLevel() + ": " : "") + strip(msg));
                if (r.getThrown() != null) {
                    var sw = new java.io.StringWriter();
                    r.getThrown().printStackTrace(new java.io.PrintWriter(sw));
                    for (String l : sw.toString().split("\n")) out("[console]   " + l.stripTrailing());
                }
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
    }

    // ── Loading ───────────────────────────────────────────────────

    /** Loads a plug-in from a jar or a classes folder that holds plugin.yml, and enables it. */
    public JavaPlugin loadPlugin(File source, ClassLoader parent) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, parent);
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml in " + source);
            // Read as plain YAML: permission names hold dots, which a configuration would split.
            yml = new org.yaml.snakeyaml.Yaml().load(in);
        }
        var desc = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.getOrDefault("version", "1.0")),
                String.valueOf(yml.get("main")), String.valueOf(yml.getOrDefault("description", "")),
                yml.get("authors") instanceof List<?> a ? a.stream().map(String::valueOf).toList() : List.of(),
                sectionMaps(yml.get("commands")), sectionMaps(yml.get("permissions")));
        Class<?> main = Class.forName(desc.getMain(), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        return register(plugin, desc);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sectionMaps(Object section) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (section instanceof Map<?, ?> m) m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> vm ? (Map<String, Object>) vm : new LinkedHashMap<>()));
        return out;
    }

    /** Registers a plug-in object with its description (commands, permissions) and enables it. */
    public JavaPlugin register(JavaPlugin plugin, PluginDescriptionFile desc) {
        Logger pl = Logger.getLogger(desc.getName());
        pl.setUseParentHandlers(false);
        for (Handler h : pl.getHandlers()) pl.removeHandler(h);
        pl.addHandler(consoleHandler(desc.getName()));
        plugin.init(this, desc, new File(workDir, "plugins/" + desc.getName()), pl);
        desc.getCommands().forEach((name, spec) -> {
            PluginCommand c = new PluginCommand(name, plugin);
            if (spec.get("usage") != null) c.setUsage(String.valueOf(spec.get("usage")));
            if (spec.get("description") != null) c.setDescription(String.valueOf(spec.get("description")));
            if (spec.get("permission") != null) c.setPermission(String.valueOf(spec.get("permission")));
            if (spec.get("aliases") instanceof List<?> a) c.setAliases(a.stream().map(String::valueOf).toList());
            commands.put(name.toLowerCase(Locale.ROOT), c);
            for (String a : c.getAliases()) commands.putIfAbsent(a.toLowerCase(Locale.ROOT), c);
        });
        permissionDefaults.putAll(desc.getPermissions());
        pluginManager.add(plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.log(java.util.logging.Level.SEVERE, "Error occurred while enabling " + desc.getFullName(), t);
        }
        return plugin;
    }

    public PluginCommand getPluginCommand(Plugin owner, String name) {
        PluginCommand c = commands.get(name.toLowerCase(Locale.ROOT));
        return c != null && c.getPlugin() == owner ? c : null;
    }
    public Map<String, PluginCommand> getCommandMap() { return commands; }

    // ── Running ───────────────────────────────────────────────────

    /** Starts the server thread, which ticks and runs queued console lines. */
    public void start() {
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.start();
    }

    private void loop() {
        long tickMillis = Long.getLong("standin.tickMillis", 50L);
        while (running) {
            long started = System.currentTimeMillis();
            currentTick++;
            tickStarts[(int) (currentTick % tickStarts.length)] = System.nanoTime();
            scheduler.tick(currentTick);
            if (waitTicks > 0) waitTicks--;
            else {
                Runnable r;
                while (waitTicks == 0 && (r = lineQueue.poll()) != null) r.run();
            }
            long sleep = tickMillis - (System.currentTimeMillis() - started);
            if (sleep > 0) try { Thread.sleep(sleep); } catch (InterruptedException e) { return; }
        }
    }

    /** Queues one console line; the future completes once the server thread has run it. */
    public CompletableFuture<Void> submit(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        lineQueue.add(() -> {
            try { new ConsoleLines(this).run(line); done.complete(null); } catch (Throwable t) { done.completeExceptionally(t); }
        });
        return done;
    }

    /** Runs code on the server thread and waits for it. */
    public <T> T call(java.util.function.Supplier<T> s) {
        if (isPrimaryThread()) return s.get();
        CompletableFuture<T> f = new CompletableFuture<>();
        lineQueue.add(() -> { try { f.complete(s.get()); } catch (Throwable t) { f.completeExceptionally(t); } });
        return f.join();
    }

    void pause(int ticks) { waitTicks = ticks; }
    public long getCurrentTick() { return currentTick; }
    public boolean isRunning() { return running; }

    /** Disables every plug-in, then disconnects the players, cancels tasks and ends the server thread. */
    public void shutdown() {
        if (!running) return;
        Runnable stop = () -> {
            // Plug-ins are disabled in load order here, whereas Bukkit disables them in reverse
            // load order, so the last one loaded goes first.
            for (Plugin p : pluginManager.getPlugins()) pluginManager.disablePlugin(p);
            for (Player p : List.copyOf(online.values())) ((StandinPlayer) p).quit(null);
            scheduler.shutdown();
            saveKnownPlayers();
            running = false;
        };
        if (isPrimaryThread() || mainThread == null) stop.run();
        else {
            CompletableFuture<Void> f = new CompletableFuture<>();
            lineQueue.add(() -> { stop.run(); f.complete(null); });
            f.join();
            try { mainThread.join(5000); } catch (InterruptedException ignored) { }
        }
    }

    // ── Players ───────────────────────────────────────────────────

    File workDir() { return workDir; }

    private File cacheFile() { return new File(workDir, "usercache.yml"); }

    void loadKnownPlayers() {
        YamlConfiguration y = YamlConfiguration.loadConfiguration(cacheFile());
        for (String k : y.getKeys(false)) {
            UUID id = UUID.fromString(k);
            StandinPlayer p = new StandinPlayer(this, y.getString(k + ".name"), id);
            p.setOp(y.getBoolean(k + ".op"));
            p.firstPlayed = y.getLong(k + ".first-played");
            p.lastPlayed = y.getLong(k + ".last-played");
            known.put(id, p);
        }
    }

    void saveKnownPlayers() {
        YamlConfiguration y = new YamlConfiguration();
        for (StandinPlayer p : known.values()) {
            if (p.firstPlayed == 0) continue;
            y.set(p.getUniqueId() + ".name", p.getName());
            y.set(p.getUniqueId() + ".op", p.isOp());
            y.set(p.getUniqueId() + ".first-played", p.firstPlayed);
            y.set(p.getUniqueId() + ".last-played", p.lastPlayed);
        }
        try { y.save(cacheFile()); } catch (IOException e) { logger.warning("Could not save the user cache: " + e); }
    }

    /** The player of that name, online or known, or a new one (offline-mode UUID). */
    public StandinPlayer playerNamed(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return (StandinPlayer) p;
        for (StandinPlayer k : known.values()) if (k.getName().equalsIgnoreCase(name)) return k;
        // An online-mode server looks an unknown name up with the profile service, but this stub
        // always derives the offline-mode UUID from the name.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return known.computeIfAbsent(id, i -> new StandinPlayer(this, name, i));
    }

    void setOnline(StandinPlayer p, boolean on) { if (on) online.put(p.getUniqueId(), p); else online.remove(p.getUniqueId()); }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // This stub returns the first online player whose name starts with the prefix, in map
        // order, whereas Bukkit picks the one whose name length is closest to the prefix and stops
        // on an exact length match.
        for (Player p : online.values()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) return p;
        return null;
    }
    @Override public Player getPlayer(UUID id) { return online.get(id); }
    @Override public Player getPlayerExact(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    @Override public OfflinePlayer getOfflinePlayer(String name) { return playerNamed(name); }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        StandinPlayer p = known.get(id);
        return p != null ? p : known.computeIfAbsent(id, i -> new StandinPlayer(this, null, i));
    }
    @Override public OfflinePlayer getOfflinePlayerIfCached(String name) {
        for (StandinPlayer k : known.values()) if (k.getName() != null && k.getName().equalsIgnoreCase(name) && k.firstPlayed > 0) return k;
        return null;
    }
    @Override public OfflinePlayer[] getOfflinePlayers() {
        return known.values().stream().filter(p -> p.firstPlayed > 0).toArray(OfflinePlayer[]::new);
    }

    // ── Server API ────────────────────────────────────────────────

    @Override public StandinPluginManager getPluginManager() { return pluginManager; }
    @Override public StandinServicesManager getServicesManager() { return servicesManager; }
    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public World getWorld(UUID id) {
        for (World w : worlds.values()) if (w.getUID().equals(id)) return w;
        return null;
    }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandinInventory(owner, InventoryType.CHEST, size, title == null ? "Chest" : title);
    }
    @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new StandinInventory(owner, InventoryType.CHEST, size, net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(title));
    }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandinInventory(owner, type, type.getDefaultSize(), title == null ? type.getDefaultTitle() : title);
    }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, Component title) {
        return createInventory(owner, type, net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().serialize(title));
    }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        // Bukkit's command map splits on single spaces, so doubled spaces give it empty arguments,
        // but this stub collapses any run of whitespace.
        String[] parts = line.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand cmd = commands.get(label);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
        try {
            return cmd.execute(sender, label, args);
        } catch (Throwable t) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** A player's command line: the preprocess event first, as a real server fires it. */
    boolean playerCommand(StandinPlayer p, String line) {
        var e = new PlayerCommandPreprocessEvent(p, "/" + line);
        pluginManager.callEvent(e);
        if (e.isCancelled()) return false;
        return dispatchCommand(p, e.getMessage().substring(1));
    }

    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new StandinBossBar(title, color, style); }
    /** Ticks per second over the last 1, 5 and 15 minutes, measured; as on Paper, the time before start counts as 20. */
    @Override public double[] getTPS() {
        double[] tps = new double[3];
        long now = System.nanoTime(), tick = currentTick;
        for (int i = 0; i < 3; i++) {
            long window = new long[] {1, 5, 15}[i] * 60_000_000_000L, k = tick;
            while (k > 1 && tick - k + 1 < tickStarts.length && now - tickStarts[(int) ((k - 1) % tickStarts.length)] <= window) k--;
            double beforeStart = k == 1 ? Math.max(0, window - (now - tickStarts[1])) / 1e9 : 0;
            tps[i] = Math.min(20.0, (tick - k + 1 + 20 * beforeStart) / (window / 1e9));
        }
        return tps;
    }
    /**
     * This stub fixes the limit at 20, whereas a real server reports its configured player limit.
     */
    @Override public int getMaxPlayers() { return 20; }
    /**
     * Bukkit fires a broadcast event and sends only to senders holding the user broadcast
     * permission, counting each of them. This stub sends to every online player and the console,
     * and it counts only the players.
     */
    @Override public int broadcastMessage(String message) {
        for (Player p : online.values()) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }
    @Override public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof org.bukkit.Keyed k) || recipes.containsKey(k.getKey())) return false;
        recipes.put(k.getKey(), recipe);
        return true;
    }
    @Override public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    public Map<NamespacedKey, Recipe> getRecipes() { return recipes; }
    /**
     * These are fixed strings, whereas a Paper server reports its configured message of the day,
     * its own build version and its own name.
     */
    @Override public String getMotd() { return "A Minecraft Server"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21)"; }
    @Override public String getName() { return "Stand-in"; }
    @Override public Logger getLogger() { return logger; }

    // ── main ──────────────────────────────────────────────────────

    /** java -jar standin-host.jar <plugin jar or classes folder> [--vault] [--placeholderapi] */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StandinServer <plugin.jar> [--vault] [--placeholderapi]");
            System.exit(2);
        }
        StandinServer server = new StandinServer(new File("."));
        server.bootstrap(new File(args[0]), List.of(args).subList(1, args.length));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try { server.submit(line.trim()).join(); } catch (Exception e) { server.out("[console] error: " + e.getCause()); }
        }
        server.shutdown();
        System.exit(0);
    }

    /** Writes the bStats opt-out, loads the stand-in plug-ins asked for and the plug-in itself, then ticks. */
    public void bootstrap(File pluginSource, List<String> options) throws IOException {
        File bstats = new File(workDir, "plugins/bStats/config.yml");
        bstats.getParentFile().mkdirs();
        Files.writeString(bstats.toPath(), "enabled: false\nserverUuid: " + UUID.nameUUIDFromBytes("standin".getBytes()) + "\nlogFailedRequests: false\n");
        loadKnownPlayers();
        start();
        call(() -> {
            if (options.contains("--vault")) StandinPlugins.enableVault(this);
            if (options.contains("--placeholderapi")) StandinPlugins.enablePlaceholderApi(this);
            try {
                loadPlugin(pluginSource, getClass().getClassLoader());
            } catch (Throwable t) {
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : t;
                out("[console] Could not load '" + pluginSource + "': " + cause);
            }
            return null;
        });
        out("[console] Done. Type console lines (see STANDIN.md); 'stop' ends.");
    }
}
