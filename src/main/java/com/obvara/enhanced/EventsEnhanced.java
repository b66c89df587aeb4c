/*
 * Bootstraps the plugin: onEnable writes and migrates the config, constructs every manager, loads
 * saved data, registers listeners and command executors, hooks optional plugins, starts repeating
 * tasks and background services, and finally publishes service implementations through Bukkit's
 * ServicesManager. Every manager, listener and command is built with the plugin instance, and its
 * public getters expose the managers, so this class acts as the shared registry for the plugin's
 * state. onDisable works in a fixed order: it unregisters services, stops background modules,
 * saves data and then clears pending input sessions. reloadAll and applyModuleToggle apply config
 * changes at runtime by restarting only the affected modules.
 */
package com.obvara.enhanced;

import com.obvara.enhanced.api.ConsoleBridgeService;
import com.obvara.enhanced.api.KitService;
import com.obvara.enhanced.api.PlayerDataService;
import com.obvara.enhanced.api.PunishmentService;
import com.obvara.enhanced.api.impl.ConsoleBridgeServiceImpl;
import com.obvara.enhanced.api.impl.KitServiceImpl;
import com.obvara.enhanced.api.impl.PlayerDataServiceImpl;
import com.obvara.enhanced.api.impl.PunishmentServiceImpl;
import com.obvara.enhanced.commands.AnvilCommand;
import com.obvara.enhanced.commands.AxdTabCommand;
import com.obvara.enhanced.commands.BackCommand;
import com.obvara.enhanced.commands.ClaimCommand;
import com.obvara.enhanced.commands.CrownCommand;
import com.obvara.enhanced.commands.DiscordLinkCommand;
import com.obvara.enhanced.commands.EconomyCommand;
import com.obvara.enhanced.commands.HelpCommand;
import com.obvara.enhanced.commands.HomeCommand;
import com.obvara.enhanced.commands.HuntCommand;
import com.obvara.enhanced.commands.ItemLimiterCommand;
import com.obvara.enhanced.commands.KitCommand;
import com.obvara.enhanced.commands.LinkCommand;
import com.obvara.enhanced.commands.LobbyCommand;
import com.obvara.enhanced.commands.MainCommand;
import com.obvara.enhanced.commands.MenuCommand;
import com.obvara.enhanced.commands.NativePunishmentCommand;
import com.obvara.enhanced.commands.PlayerUtilityCommand;
import com.obvara.enhanced.commands.PortalCommand;
import com.obvara.enhanced.commands.PortalCounterCommand;
import com.obvara.enhanced.commands.PotionLimiterCommand;
import com.obvara.enhanced.commands.ReportCommand;
import com.obvara.enhanced.commands.RtpCommand;
import com.obvara.enhanced.commands.ShowcaseViewCommand;
import com.obvara.enhanced.commands.SocialCommand;
import com.obvara.enhanced.commands.SpawnCommand;
import com.obvara.enhanced.commands.StaffCommand;
import com.obvara.enhanced.commands.StringCommand;
import com.obvara.enhanced.commands.TeamCommand;
import com.obvara.enhanced.commands.TpaCommand;
import com.obvara.enhanced.commands.WarpCommand;
import com.obvara.enhanced.commands.WorldControlCommand;
import com.obvara.enhanced.discord.DiscordManager;
import com.obvara.enhanced.gui.KitSelectionMenu;
import com.obvara.enhanced.gui.staff.TabLockManager;
import com.obvara.enhanced.hooks.PlaceholderHook;
import com.obvara.enhanced.hooks.TabPrefixHook;
import com.obvara.enhanced.hooks.VaultHook;
import org.bstats.bukkit.Metrics;
import com.obvara.enhanced.listeners.ClientFingerprintListener;
import com.obvara.enhanced.listeners.CombatListener;
import com.obvara.enhanced.listeners.CrownListener;
import com.obvara.enhanced.listeners.EventSneakListener;
import com.obvara.enhanced.listeners.GeneralListener;
import com.obvara.enhanced.listeners.GuiListener;
import com.obvara.enhanced.listeners.HuntListener;
import com.obvara.enhanced.listeners.ItemListener;
import com.obvara.enhanced.listeners.NbtAttributeListener;
import com.obvara.enhanced.listeners.PaperArmorChangeListener;
import com.obvara.enhanced.listeners.PearlStasisListener;
import com.obvara.enhanced.listeners.PortalListener;
import com.obvara.enhanced.listeners.PotionListener;
import com.obvara.enhanced.listeners.PunishmentListener;
import com.obvara.enhanced.listeners.QuickManagerListener;
import com.obvara.enhanced.listeners.ShowcaseListener;
import com.obvara.enhanced.listeners.TabListener;
import com.obvara.enhanced.managers.AltAccountManager;
import com.obvara.enhanced.managers.BackManager;
import com.obvara.enhanced.managers.BookInputManager;
import com.obvara.enhanced.managers.ChatInputManager;
import com.obvara.enhanced.managers.CombatManager;
import com.obvara.enhanced.managers.CrownManager;
import com.obvara.enhanced.managers.DeathReviewManager;
import com.obvara.enhanced.managers.EconomyManager;
import com.obvara.enhanced.managers.FreezeManager;
import com.obvara.enhanced.managers.GroundCleanerManager;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.managers.HomeManager;
import com.obvara.enhanced.managers.HuntManager;
import com.obvara.enhanced.managers.InventorySnapshotManager;
import com.obvara.enhanced.managers.ItemManager;
import com.obvara.enhanced.managers.KitManager;
import com.obvara.enhanced.managers.MobDisablerManager;
import com.obvara.enhanced.managers.NbtAttributeManager;
import com.obvara.enhanced.managers.PlayerNotesManager;
import com.obvara.enhanced.managers.PlayerUtilityManager;
import com.obvara.enhanced.managers.PortalManager;
import com.obvara.enhanced.managers.PotionManager;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.managers.QuickManagerSession;
import com.obvara.enhanced.managers.RankManager;
import com.obvara.enhanced.managers.ReportManager;
import com.obvara.enhanced.managers.RtpManager;
import com.obvara.enhanced.managers.SignInputManager;
import com.obvara.enhanced.managers.SocialManager;
import com.obvara.enhanced.managers.SpawnManager;
import com.obvara.enhanced.managers.StaffDataManager;
import com.obvara.enhanced.managers.StaffModeManager;
import com.obvara.enhanced.managers.StatsManager;
import com.obvara.enhanced.managers.SupplyDropManager;
import com.obvara.enhanced.managers.TabManager;
import com.obvara.enhanced.managers.TeamManager;
import com.obvara.enhanced.managers.TextSignInputManager;
import com.obvara.enhanced.managers.TpaManager;
import com.obvara.enhanced.managers.VanishManager;
import com.obvara.enhanced.managers.WarpManager;
import com.obvara.enhanced.managers.WebAccountManager;
import com.obvara.enhanced.managers.WorldControlManager;
import com.obvara.enhanced.recipes.RecipeManager;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;
import com.obvara.enhanced.web.AccountsApiClient;
import com.obvara.enhanced.web.ControlApiServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds one instance of each manager for the plugin's lifetime; every field stays null until
 * onEnable assigns it.
 */
public class EventsEnhanced extends JavaPlugin {

    // ── Events ────────────────────────────────────────────────────
    private HuntManager huntManager;
    private CrownManager crownManager;

    // ── Social ────────────────────────────────────────────────────
    private TeamManager teamManager;
    private TpaManager tpaManager;

    // ── Player Addons ─────────────────────────────────────────────
    private HomeManager homeManager;
    private WarpManager warpManager;
    private BackManager backManager;
    private EconomyManager economyManager;
    private SocialManager socialManager;
    private PlayerUtilityManager playerUtilityManager;
    private WorldControlManager worldControlManager;
    private SpawnManager spawnManager;
    private CombatManager combatManager;
    private RtpManager rtpManager;

    // ── Limiters and Menus ────────────────────────────────────────
    private PotionManager potionManager;
    private ItemManager itemManager;
    private GuiManager guiManager;

    // ── Staff ─────────────────────────────────────────────────────
    private StaffDataManager staffDataManager;
    private StaffModeManager staffModeManager;
    private VanishManager vanishManager;
    private FreezeManager freezeManager;
    private PlayerNotesManager playerNotesManager;
    private ChatInputManager chatInputManager;
    private BookInputManager bookInputManager;
    private SignInputManager signInputManager;
    private ReportManager reportManager;
    private StatsManager statsManager;
    private PortalManager portalManager;
    private TabManager tabManager;
    private RankManager rankManager;
    private TextSignInputManager textSignInputManager;

    // ── Punishments ───────────────────────────────────────────────
    private PunishmentManager punishmentManager;

    // ── Quick Manager ─────────────────────────────────────────────
    private QuickManagerSession quickManager;

    // ── Enhancement Modules ───────────────────────────────────────
    private RecipeManager recipeManager;
    /**
     * Null when its constructor threw during enable, so the uses in this class check for null
     * first and getDiscordManager can return null.
     */
    private DiscordManager discordManager;
    private GroundCleanerManager groundCleanerManager;
    private MobDisablerManager mobDisablerManager;
    private NbtAttributeManager nbtAttributeManager;
    private SupplyDropManager supplyDropManager;
    private AltAccountManager altAccountManager;

    // ── Hooks ─────────────────────────────────────────────────────
    private VaultHook vaultHook;
    /**
     * Set true only when PlaceholderAPI is present at enable and the expansion has been
     * registered; nothing resets it, so it keeps that value across reloadAll.
     */
    private boolean hasPlaceholders;

    // ── Config ────────────────────────────────────────────────────
    private boolean debug;

    // ── Kits ──────────────────────────────────────────────────────
    private KitManager kitManager;
    private KitSelectionMenu kitSelectionMenu;

    /**
     * Constructed and registered as a listener on every enable; config only decides whether its
     * periodic snapshots start.
     */
    private InventorySnapshotManager inventorySnapshotManager;
    private DeathReviewManager deathReviewManager;

    /**
     * Created and registered as a listener on every enable even when web control is off, so
     * applyModuleToggle can call start on it later without a null check.
     */
    private ControlApiServer controlApiServer;
    /**
     * The web account manager and the accounts client are only constructed and exposed through
     * getters; neither reloadAll nor onDisable calls into them.
     */
    private WebAccountManager webAccountManager;



    private AccountsApiClient accountsApiClient;
    // ── Lifecycle ─────────────────────────────────────────────────
    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when no file exists, so the
        // migrations below have a file to read and save back.
        saveDefaultConfig();
        
        // Migrate old configs
        migrateFeatureDefaults();
        // Both migrations run before debug is read and before any manager is built, so every
        // config value read afterwards already includes the added defaults and the int-to-boolean
        // rewrites.
        migrateLimiterBooleans();
        
        // The false fallback is used only when the key is missing, because migrateFeatureDefaults
        // adds no default for misc.debug.
        debug = getConfig().getBoolean("misc.debug", false);

        // Data folder setup
        if (!getDataFolder().exists()) getDataFolder().mkdirs();

        // Common init
        combatManager = new CombatManager(this);
        // Every manager in this block is constructed before any of them loads data and before any
        // listener or command is created, so objects built later can fetch these managers from the
        // plugin without seeing null.
        huntManager = new HuntManager(this);
        crownManager = new CrownManager(this);
        teamManager = new TeamManager(this);
        tpaManager = new TpaManager(this);
        backManager = new BackManager(this);
        homeManager = new HomeManager(this);
        warpManager = new WarpManager(this);
        economyManager = new EconomyManager(this);
        socialManager = new SocialManager(this);
        playerUtilityManager = new PlayerUtilityManager(this);
        worldControlManager = new WorldControlManager(this);
        spawnManager = new SpawnManager(this);
        rtpManager = new RtpManager(this);
        potionManager = new PotionManager(this);
        itemManager = new ItemManager(this);
        guiManager = new GuiManager(this);
        vanishManager = new VanishManager(this);
        staffDataManager = new StaffDataManager(this);
        staffModeManager = new StaffModeManager(this);
        freezeManager = new FreezeManager(this);
        playerNotesManager = new PlayerNotesManager(this);
        chatInputManager = new ChatInputManager(this);
        bookInputManager = new BookInputManager(this);
        signInputManager = new SignInputManager(this);
        reportManager = new ReportManager(this);
        statsManager = new StatsManager(this);
        portalManager = new PortalManager(this);
        tabManager = new TabManager(this);
        rankManager = new RankManager(this);
        textSignInputManager = new TextSignInputManager(this);
        punishmentManager = new PunishmentManager(this);
        quickManager = new QuickManagerSession(this);
        recipeManager = new RecipeManager(this);
        
        // Catching Throwable rather than Exception also traps linkage errors such as
        // NoClassDefFoundError, which the JVM raises when a class the constructor needs cannot be
        // found at runtime.
        try {
            discordManager = new DiscordManager(this);
        } catch (Throwable jdaMissing) {
            discordManager = null;
            // Only a log line runs here and nothing is rethrown, so enable continues with the
            // field left null.
            getLogger().info("[discord] Discord support isn't bundled in this build (keeps the jar small) — install the separate SMP Essentials Discord addon to enable it. Everything else works normally without it.");
        }

        groundCleanerManager = new GroundCleanerManager(this);
        mobDisablerManager = new MobDisablerManager(this);
        nbtAttributeManager = new NbtAttributeManager(this);
        // Supply drops and the ground cleaner are built here but started only near the end of
        // enable, after commands, hooks and timers are in place.
        supplyDropManager = new SupplyDropManager(this);
        altAccountManager = new AltAccountManager(this);
        kitManager = new KitManager(this);
        kitSelectionMenu = new KitSelectionMenu(this);
        inventorySnapshotManager = new InventorySnapshotManager(this);
        deathReviewManager = new DeathReviewManager(this);

        webAccountManager = new WebAccountManager(this);
        accountsApiClient = new AccountsApiClient(this);
        // Load persistent data / startup tasks
        teamManager.load();
        // Only these thirteen managers get an explicit load call; the rest are used straight from
        // their constructors.
        homeManager.load();
        warpManager.load();
        economyManager.load();
        socialManager.load();
        spawnManager.load();
        potionManager.load();
        itemManager.load();
        huntManager.load();
        crownManager.load();
        portalManager.load();
        punishmentManager.load();
        recipeManager.load();
        // Called right after load on every enable, but reloadAll never calls it; reload only runs
        // recipeManager.reload.
        recipeManager.importLegacyPluginConfigIfPresent();

        // ── Register Listeners ──────────────────────────────────────
        registerListener(new HuntListener(this));
        // Managers that are themselves listeners (book input, text sign input, mob disabler, alt
        // accounts, kit menu, snapshots, death review) are registered as the same instance their
        // getters return, so their event handlers and the rest of the plugin share one object's
        // state.
        registerListener(new CrownListener(this));
        registerListener(new EventSneakListener(this));
        registerListener(new CombatListener(this));
        registerListener(new ItemListener(this));
        // Paper-only event — register only when the class is actually present.
        try {
            // Class.forName throws ClassNotFoundException when Paper's armor-change event class is
            // absent, so the armor listener is registered only where that event class can be
            // loaded.
            Class.forName("com.destroystokyo.paper.event.player.PlayerArmorChangeEvent");
            registerListener(new PaperArmorChangeListener(this));
        } catch (ClassNotFoundException ignored) {
            // Not on Paper — the listener is skipped.
        }
        registerListener(new PearlStasisListener(this));
        registerListener(new PotionListener(this));
        registerListener(new GeneralListener(this));
        registerListener(new GuiListener(this));
        registerListener(new PortalListener(this));
        registerListener(bookInputManager);
        registerListener(textSignInputManager);
        registerListener(new TabListener(this));
        registerListener(new PunishmentListener(this));
        registerListener(new QuickManagerListener(this));
        registerListener(mobDisablerManager);
        registerListener(new NbtAttributeListener(this));
        registerListener(altAccountManager);
        registerListener(new ClientFingerprintListener(this));
        registerListener(new ShowcaseListener(this));

        registerListener(kitSelectionMenu);
        registerListener(inventorySnapshotManager);
        registerListener(deathReviewManager);
        // The kit command is registered here beside the kit listeners rather than in the command
        // block below; like every other name, it is skipped by registerCmd when no matching
        // command is declared.
        registerCmd("kit", new KitCommand(this));
        // Periodic snapshots start when the flag is true or absent; applyModuleToggle can start or
        // stop them later under the same key, and death review below follows the same pattern.
        if (getConfig().getBoolean("inventory-rollback.periodic-snapshots-enabled", true)) {
            inventorySnapshotManager.startPeriodicSnapshots();
        }
        if (getConfig().getBoolean("death-review.enabled", true)) {
            deathReviewManager.start();
        }

        // ── Register Commands ──────────────────────────────────────
        // Core Events
        registerCmd("hunt",          new HuntCommand(this));
        registerCmd("crown",         new CrownCommand(this));
        registerCmd("claim",         new ClaimCommand(this));
        registerCmd("team",          new TeamCommand(this));
        registerCmd("itemlimiter",   new ItemLimiterCommand(this));
        // One instance backs all three names, so any state it holds is shared between
        // potionlimiter, smpp and potioninfo.
        var potionLimiterCommand = new PotionLimiterCommand(this);
        registerCmd("potionlimiter", potionLimiterCommand);
        registerCmd("smpp",          potionLimiterCommand);
        registerCmd("potioninfo",    potionLimiterCommand);
        registerCmd("portal",        new PortalCommand(this));
        registerCmd("portalcounter", new PortalCounterCommand(this));
        // ee and status each get their own MainCommand instance, unlike the shared executors used
        // for most other command groups.
        registerCmd("ee",            new MainCommand(this));
        registerCmd("status",        new MainCommand(this));
        registerCmd("menu",          new MenuCommand(this));
        registerCmd("ehelp",         new HelpCommand(this));
        registerCmd("report",        new ReportCommand(this));
        registerCmd("discordlink",   new DiscordLinkCommand(this));
        registerCmd("link",          new LinkCommand(this));
        registerCmd("string",        new StringCommand(this));
        registerCmd("anvil",         new AnvilCommand(this));
        {
            // The braces limit the local's scope; the same object is the showcaseview executor and
            // an event listener, so its command and event handlers share its fields.
            var showcaseCmd = new ShowcaseViewCommand(this);
            registerCmd("showcaseview", showcaseCmd);
            registerListener(showcaseCmd);
        }

        // TPA
        registerCmd("tpa",       new TpaCommand(this, "tpa"));
        // Each TPA name gets a separate TpaCommand carrying its own name string, whereas home and
        // warp below share one executor across four names each.
        registerCmd("tpahere",   new TpaCommand(this, "tpahere"));
        registerCmd("tpaccept",  new TpaCommand(this, "tpaccept"));
        registerCmd("tpdeny",    new TpaCommand(this, "tpdeny"));
        registerCmd("tpacancel", new TpaCommand(this, "tpacancel"));
        registerCmd("tpalist",   new TpaCommand(this, "tpalist"));

        // Home & Warp (shared executors)
        var homeCmd = new HomeCommand(this);
        // One HomeCommand serves all four names, so it receives the same object for each and must
        // tell them apart from the command Bukkit passes it.
        registerCmd("home",    homeCmd);
        registerCmd("sethome", homeCmd);
        registerCmd("delhome", homeCmd);
        registerCmd("homes",   homeCmd);

        var warpCmd = new WarpCommand(this);
        registerCmd("warp",    warpCmd);
        registerCmd("setwarp", warpCmd);
        registerCmd("delwarp", warpCmd);
        registerCmd("warps",   warpCmd);

        registerCmd("back",      new BackCommand(this));

        // Economy
        var ecoCmd = new EconomyCommand(this);
        registerCmd("balance",   ecoCmd);
        registerCmd("bal",       ecoCmd);
        registerCmd("pay",       ecoCmd);
        registerCmd("baltop",    ecoCmd);
        registerCmd("eco",       ecoCmd);

        // Social
        var socialCmd = new SocialCommand(this);
        registerCmd("msg",    socialCmd);
        registerCmd("tell",   socialCmd);
        registerCmd("w",      socialCmd);
        registerCmd("r",      socialCmd);
        registerCmd("reply",  socialCmd);
        registerCmd("afk",    socialCmd);
        registerCmd("nick",   socialCmd);
        registerCmd("ignore", socialCmd);
        registerCmd("mail",   socialCmd);

        // Player Utilities
        var utilCmd = new PlayerUtilityCommand(this);
        registerCmd("god",     utilCmd);
        registerCmd("fly",     utilCmd);
        registerCmd("heal",    utilCmd);
        registerCmd("feed",    utilCmd);
        registerCmd("repair",  utilCmd);
        registerCmd("hat",     utilCmd);
        registerCmd("suicide", utilCmd);
        registerCmd("workbench", utilCmd);
        registerCmd("enderchest", utilCmd);

        // World Utilities
        var worldCmd = new WorldControlCommand(this);
        registerCmd("time",    worldCmd);
        registerCmd("weather", worldCmd);
        registerCmd("gmc",     worldCmd);
        registerCmd("gms",     worldCmd);
        registerCmd("gmsp",    worldCmd);
        registerCmd("gma",     worldCmd);

        // Spawn / Lobby aliases
        var spawnCmd = new SpawnCommand(this);
        // Spawn and lobby use separate executors, each covering a teleport command and a set
        // command.
        registerCmd("spawn",    spawnCmd);
        registerCmd("setspawn", spawnCmd);
        var lobbyCmd = new LobbyCommand(this);
        registerCmd("lobby",    lobbyCmd);
        registerCmd("setlobby", lobbyCmd);

        // Rtp
        registerCmd("rtp", new RtpCommand(this));

        // Staff
        registerCmd("staff", new StaffCommand(this));
        registerCmd("axdtab", new AxdTabCommand(this));

        // Punishments
        var punishCmd = new NativePunishmentCommand(this);
        // All eleven punishment commands share one NativePunishmentCommand instance.
        registerCmd("ban",         punishCmd);
        registerCmd("tempban",     punishCmd);
        registerCmd("unban",       punishCmd);
        registerCmd("mute",        punishCmd);
        registerCmd("tempmute",    punishCmd);
        registerCmd("unmute",      punishCmd);
        registerCmd("kick",        punishCmd);
        registerCmd("warn",        punishCmd);
        registerCmd("dwarn",       punishCmd);
        registerCmd("history",     punishCmd);
        registerCmd("punishclear", punishCmd);

        // ── Hooks ───────────────────────────────────────────────────
        vaultHook = VaultHook.setup();
        // onEnable runs applyAll directly, while reloadAll calls ensureDefaults before it.
        rankManager.applyAll();
        // The updater starts only if the tab manager reports itself enabled at this point;
        // onDisable calls stopUpdater without checking that flag.
        if (tabManager.isEnabled()) tabManager.startUpdater();
        // VaultHook.setup can yield null, as this check shows; no later code retries the setup, so
        // getVaultHook then returns null until the next enable.
        if (vaultHook != null) getLogger().info("Hooked into Vault economy.");
        
        // Detects PlaceholderAPI by plugin name only; the expansion is registered once per enable.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderHook(this).register();
            hasPlaceholders = true;
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        // ── Global tasks ────────────────────────────────────────────
        // Auto-save data every 5 minutes
        SchedulerBridge.runGlobalTimer(this, () -> {
            // Both tick values passed to this timer are 20 × 60 × 5 = 6000 ticks, five minutes at
            // 20 ticks per second. These nine saves use the non-Sync methods, while onDisable
            // saves the same nine managers through their Sync variants.
            homeManager.saveData();
            warpManager.saveData();
            economyManager.saveData();
            socialManager.saveMail();
            teamManager.saveData();
            spawnManager.saveData();
            staffDataManager.saveToDisk();
            statsManager.saveToDisk();
            punishmentManager.saveData();
        }, 20L * 60 * 5, 20L * 60 * 5);

        // Expire timed punishments every minute
        SchedulerBridge.runGlobalTimer(this, () -> {
            // Both tick values are 20 × 60 = 1200, so expiry is checked once a minute.
            punishmentManager.expireActive();
        }, 20L * 60, 20L * 60);
        // Keep vanish applied while Hunt/Crown events are active
        SchedulerBridge.runGlobalTimer(this, () -> {
            // Evaluated every 20 ticks (one second), and the combined flag is passed on every run,
            // including false, so applyEventVanish learns of both the start and the end of a Hunt
            // or Crown event within about a second.
            boolean active = huntManager.isActive() || crownManager.isActive();
            staffModeManager.applyEventVanish(active);
        }, 20L, 20L);

        // Creates bStats reporting for this plugin; the Metrics object is not kept in a field.
        new Metrics(this, 23456);

        // Both are started here without checking their enabled keys, unlike Discord and web
        // control below.
        groundCleanerManager.start();
        supplyDropManager.start();
        // Discord starts only when the manager exists and its own config reports it enabled;
        // reloadAll repeats this check after stopping it.
        if (discordManager != null && discordManager.getConfig().isEnabled()) {
            discordManager.start();
        }

        controlApiServer = new ControlApiServer(this);
        registerListener(controlApiServer);
        // The key defaults to true when missing, so the server starts unless the config explicitly
        // turns it off.
        if (getConfig().getBoolean("web-control.enabled", true)) {
            controlApiServer.start();
        }
        // Public services are registered last, after every manager exists, and onDisable
        // unregisters them before anything else is stopped.
        registerPublicApi();

        getLogger().info("SMP Essentials CORE v" + getDescription().getVersion() + " enabled — Made by Alex Example & Sam Sample");
    }

    /**
     * Registers SMP Essentials CORE's public API implementations (see {@code com.obvara.enhanced.api})
     * with Bukkit's ServicesManager.
     */
    private void registerPublicApi() {
        // Each interface is bound to an implementation at Normal priority with this plugin as
        // owner, which is what lets unregisterAll(this) in onDisable remove all four.
        var services = getServer().getServicesManager();
        services.register(PunishmentService.class,
                new PunishmentServiceImpl(this), this, ServicePriority.Normal);
        services.register(KitService.class,
                new KitServiceImpl(this), this, ServicePriority.Normal);
        services.register(PlayerDataService.class,
                new PlayerDataServiceImpl(this), this, ServicePriority.Normal);
        // This is the only service implementation here that is constructed without the plugin
        // instance.
        services.register(ConsoleBridgeService.class,
                new ConsoleBridgeServiceImpl(), this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        // Unregistering first means no other plugin can look up these services while the shutdown
        // steps below run.
        getServer().getServicesManager().unregisterAll(this);
        // These static clears depend on no field, so they run even if onEnable stopped early.
        TabLockManager.clearAll();
        TabPrefixHook.clearAll();
        // Each field is null-checked because a field is still null if onEnable stopped before
        // assigning it.
        if (recipeManager != null) recipeManager.unregisterAll();
        if (crownManager != null) crownManager.unload();
        if (huntManager != null) huntManager.unload();
        if (portalManager != null) portalManager.unload();
        if (combatManager != null) combatManager.unload();
        // Background services stop before any data is saved.
        if (groundCleanerManager != null) groundCleanerManager.stop();
        if (supplyDropManager != null) supplyDropManager.stop();
        if (discordManager != null) discordManager.stop();
        if (controlApiServer != null) controlApiServer.stop();
        if (inventorySnapshotManager != null) inventorySnapshotManager.stopPeriodicSnapshots();
        if (deathReviewManager != null) deathReviewManager.stop();
        // Saving comes after every service has stopped and before pending input sessions are
        // cleared.
        if (homeManager != null) homeManager.saveDataSync();
        if (warpManager != null) warpManager.saveDataSync();
        if (economyManager != null) economyManager.saveDataSync();
        if (socialManager != null) socialManager.saveMailSync();
        if (teamManager != null) teamManager.saveDataSync();
        if (spawnManager != null) spawnManager.saveDataSync();
        if (staffDataManager != null) staffDataManager.saveToDiskSync();
        if (statsManager != null) statsManager.saveToDiskSync();
        if (punishmentManager != null) punishmentManager.saveDataSync();
        // Pending book, sign and text-sign input sessions are cleared last; the chat input manager
        // has no clear call here.
        if (bookInputManager != null) bookInputManager.clear();
        if (signInputManager != null) signInputManager.clear();
        if (tabManager != null) tabManager.stopUpdater();
        if (textSignInputManager != null) textSignInputManager.clear();
        getLogger().info("SMP Essentials CORE disabled.");
    }

    // ── Helpers ───────────────────────────────────────────────────
    private void registerListener(Listener listener) {
        // Every listener is registered with this plugin as owner, and Bukkit unregisters a
        // plugin's listeners when it disables the plugin.
        getServer().getPluginManager().registerEvents(listener, this);
    }

    /**
     * Takes Object so the same helper accepts a CommandExecutor, a TabCompleter or a class
     * implementing both; an object implementing both gets both set, and one implementing neither
     * leaves the command unchanged.
     */
    private void registerCmd(String name, Object executorOrCompleter) {
        var cmd = getCommand(name);
        // getCommand returns null for a name that is not declared in the plugin's descriptor, so
        // an undeclared command is skipped silently instead of throwing.
        if (cmd == null) return;
        if (executorOrCompleter instanceof CommandExecutor exec) {
            cmd.setExecutor(exec);
        }
        if (executorOrCompleter instanceof TabCompleter comp) {
            cmd.setTabCompleter(comp);
        }
    }

    // ── Reload ────────────────────────────────────────────────────
    public void reloadAll() {
        // reloadConfig replaces the in-memory configuration with a fresh load, which discards
        // defaults added earlier through addDefault, so both migrations run again before anything
        // reads the config.
        reloadConfig();

        // Re-apply values absent from configs shipped previously.
        migrateFeatureDefaults();
        migrateLimiterBooleans();

        // Re-reading debug overwrites any value set through setDebug since the last enable or
        // reload.
        debug = getConfig().getBoolean("misc.debug", false);
        // Only the managers named in this method react to a reload; supply drops, snapshots, death
        // review and the web server are not restarted by it.
        potionManager.reload();
        itemManager.reload();
        // Hunt is fully unloaded and loaded again, while crown only re-reads its cycle
        // configuration.
        huntManager.unload();
        huntManager.load();
        crownManager.loadCycleConfig();
        portalManager.reload();
        if (rankManager != null) { rankManager.ensureDefaults(); rankManager.applyAll(); }
        if (tabManager != null) tabManager.reload();
        if (recipeManager != null) recipeManager.reload();
        // Stopped and then started, the same pair applyModuleToggle uses for this module.
        if (groundCleanerManager != null) { groundCleanerManager.stop(); groundCleanerManager.start(); }
        if (discordManager != null) {
            discordManager.stop();
            if (discordManager.getConfig().isEnabled()) discordManager.start();
        }
    }

    /** Adds any newly-introduced defaults to an existing config without overwriting user values. */
    private void migrateFeatureDefaults() {
        // addDefault only registers a fallback; copyDefaults(true) below turns missing keys into
        // real values and saveConfig writes them out. A key already in the file keeps its value:
        // with string.cooldown-seconds at 120 it stays 120, while a file lacking the key gains 60.
        getConfig().addDefault("combat.tagged-duration-seconds", 30);
        getConfig().addDefault("combat.bossbar.title", "&c⚔ %phase% &8| &fDisengages in: &e%time%s");
        getConfig().addDefault("items.disabled-enchants", Collections.emptyList());
        getConfig().addDefault("discord.enabled", false);
        getConfig().addDefault("discord.token", "YOUR_BOT_TOKEN_HERE");
        getConfig().addDefault("discord.guild-id", "0");
        getConfig().addDefault("discord.welcome.enabled", true);
        getConfig().addDefault("discord.welcome.channel-id", "0");
        getConfig().addDefault("discord.welcome.message", "Welcome {player} to the server!");
        getConfig().addDefault("discord.welcome.auto-role-id", "0");
        getConfig().addDefault("discord.status-channel.enabled", true);
        getConfig().addDefault("discord.status-channel.channel-id", "0");
        getConfig().addDefault("discord.status-channel.interval-seconds", 30);
        getConfig().addDefault("discord.status-channel.format", "players-{online}-{max}");
        getConfig().addDefault("discord.chat-link.enabled", false);
        getConfig().addDefault("discord.chat-link.dc-to-mc.channel-ids", Collections.emptyList());
        getConfig().addDefault("discord.chat-link.mc-to-dc.channel-ids", Collections.emptyList());
        getConfig().addDefault("discord.chat-link.dc-to-mc.format", "&9[Discord] &f{author}&7: &f{message}");
        getConfig().addDefault("discord.chat-link.mc-to-dc.format", "**{player}:** {message}");
        getConfig().addDefault("discord.chat-link.mc-to-dc.prefix", "!");
        getConfig().addDefault("discord.reaction-roles.enabled", false);
        getConfig().addDefault("discord.account-linking.enabled", false);
        getConfig().addDefault("discord.account-linking.codes-expire-seconds", 300);
        getConfig().addDefault("discord.staff-control.enabled", false);
        getConfig().addDefault("discord.staff-control.channel-id", "0");
        getConfig().addDefault("discord.staff-control.required-role-id", "0");
        getConfig().addDefault("string.enabled", true);
        getConfig().addDefault("string.cooldown-seconds", 60);
        getConfig().addDefault("string.fill-amount", 64);
        getConfig().addDefault("anvil.enabled", true);
        getConfig().addDefault("ground-cleaner.enabled", false);
        getConfig().addDefault("ground-cleaner.interval-seconds", 300);
        getConfig().addDefault("ground-cleaner.alert-before-seconds", 10);
        getConfig().addDefault("ground-cleaner.clear-items", true);
        getConfig().addDefault("ground-cleaner.clear-mobs", false);
        getConfig().addDefault("ground-cleaner.clear-other", false);
        getConfig().addDefault("ground-cleaner.tps-triggers.tighten-caps-below", 18.0);
        getConfig().addDefault("ground-cleaner.tps-triggers.emergency-sweep-below", 17.0);
        getConfig().addDefault("ground-cleaner.max-entities-per-chunk", 30);
        getConfig().addDefault("supply-drops.enabled", true);
        getConfig().addDefault("supply-drops.auto-interval-hours", 4);
        getConfig().addDefault("supply-drops.min-players-to-start", 5);
        getConfig().addDefault("supply-drops.search-radius-blocks", 5000);
        getConfig().addDefault("supply-drops.beacon.particle", "TOTEM_OF_UNDYING");
        getConfig().addDefault("supply-drops.beacon.count", 25);
        // The default is a one-entry list (a shulker box with chance 1.0 and amount 1); it applies
        // only when the whole supply-drops.loot key is missing and is never merged into an
        // existing list.
        getConfig().addDefault("supply-drops.loot",
                List.of(Map.of("material", "SHULKER_BOX", "chance", 1.0, "amount", 1)));
        getConfig().addDefault("alt-detection.enabled", true);
        getConfig().addDefault("alt-detection.retention-days", 90);
        getConfig().addDefault("client-fingerprint.enabled", true);
        getConfig().addDefault("client-fingerprint.flagged-brands", Collections.emptyList());
        getConfig().addDefault("mob-disabler.enabled", false);
        getConfig().addDefault("mob-disabler.disabled-mobs", List.of("PHANTOM"));
        getConfig().addDefault("showcase.enabled", true);
        // Without copyDefaults(true), saveConfig would write only values already present in the
        // file and none of the defaults above.
        getConfig().options().copyDefaults(true);
        // Runs on every enable and reload, so the file on disk is rewritten each time even when
        // nothing changed.
        saveConfig();
    }

    /**
     * Rewrites any int value at the netherite, custom-item and potion toggle paths as a
     * real boolean, and drops the combat-tools section's leftover pearl-cooldown key.
     */
    private void migrateLimiterBooleans() {
        // The netherite toggles are fixed paths; custom items and potions are found by walking
        // their sections below.
        migrateBooleanPath("items.crafting.netherite-armor-enabled");
        migrateBooleanPath("items.crafting.netherite-tools-enabled");
        // Setting a path to null removes the key, so the next save drops it from the file.
        getConfig().set("combat-tools.pearl-cooldown-seconds", null);
        var customItems = getConfig().getConfigurationSection("items.custom-items");
        // A missing section yields null and the loop is skipped.
        if (customItems != null) {
            // getKeys(false) lists only direct children, so a path like
            // items.custom-items.sword.enabled is checked, but enabled keys nested deeper are not.
            for (String key : customItems.getKeys(false)) {
                migrateBooleanPath("items.custom-items." + key + ".enabled");
            }
        }
        var potions = getConfig().getConfigurationSection("potions");
        if (potions != null) {
            for (String key : potions.getKeys(false)) {
                migrateBooleanPath("potions." + key + ".enabled");
            }
        }
        // Saved even when no value was converted, which also persists the key removal above.
        saveConfig();
    }

    private void migrateBooleanPath(String path) {
        Object raw = getConfig().get(path);
        // Integer 0 becomes false and any other integer, such as 1 or 2, becomes true; a boolean,
        // a string such as "1" or a missing key is left unchanged.
        if (raw instanceof Integer i) getConfig().set(path, i != 0);
    }

    // ── Getters ───────────────────────────────────────────────────
    public HuntManager         getHuntManager()         { return huntManager; }
    /**
     * Plain accessors returning the fields as onEnable assigned them, so each can be null before
     * enable or after an enable that stopped early.
     */
    public CrownManager        getCrownManager()        { return crownManager; }
    public TeamManager         getTeamManager()         { return teamManager; }
    public TpaManager          getTpaManager()          { return tpaManager; }
    public HomeManager         getHomeManager()         { return homeManager; }
    public WarpManager         getWarpManager()         { return warpManager; }
    public BackManager         getBackManager()         { return backManager; }
    public EconomyManager      getEconomyManager()      { return economyManager; }
    public SocialManager       getSocialManager()       { return socialManager; }
    public PlayerUtilityManager getPlayerUtilityManager(){ return playerUtilityManager; }
    public WorldControlManager getWorldControlManager() { return worldControlManager; }
    public SpawnManager        getSpawnManager()        { return spawnManager; }
    public CombatManager       getCombatManager()       { return combatManager; }
    public RtpManager          getRtpManager()          { return rtpManager; }
    public PotionManager       getPotionManager()       { return potionManager; }
    public ItemManager         getItemManager()         { return itemManager; }
    public GuiManager          getGuiManager()          { return guiManager; }
    public StaffDataManager    getStaffDataManager()    { return staffDataManager; }
    public StaffModeManager    getStaffModeManager()    { return staffModeManager; }
    public VanishManager       getVanishManager()       { return vanishManager; }
    public FreezeManager       getFreezeManager()       { return freezeManager; }
    public PlayerNotesManager  getPlayerNotesManager()  { return playerNotesManager; }
    public ChatInputManager    getChatInputManager()    { return chatInputManager; }
    public SignInputManager    getSignInputManager()    { return signInputManager; }
    public ReportManager       getReportManager()       { return reportManager; }
    public PortalManager       getPortalManager()       { return portalManager; }
    public StatsManager        getStatsManager()        { return statsManager; }
    public TabManager          getTabManager()          { return tabManager; }
    public RankManager         getRankManager()         { return rankManager; }
    public BookInputManager    getBookInputManager()    { return bookInputManager; }
    public KitManager getKitManager() { return kitManager; }
    public KitSelectionMenu getKitSelectionMenu() { return kitSelectionMenu; }

    public InventorySnapshotManager getInventorySnapshotManager() { return inventorySnapshotManager; }
    public DeathReviewManager getDeathReviewManager() { return deathReviewManager; }

    public ControlApiServer getControlApiServer() { return controlApiServer; }

    public AccountsApiClient getAccountsApiClient() { return accountsApiClient; }
    public WebAccountManager getWebAccountManager() { return webAccountManager; }

    /**
     * Starts or stops a module's service immediately when one of the known
     * module-toggle paths changes.
     */
    public void applyModuleToggle(String configPath, boolean nowEnabled) {
        // Only starts, stops or reloads running services; it does not write configPath itself.
        // Matching is exact string equality on the full dotted path, and any other path falls to
        // default and does nothing.
        switch (configPath) {
            case "supply-drops.enabled" -> {
                if (nowEnabled) supplyDropManager.start(); else supplyDropManager.stop();
            }
            case "ground-cleaner.enabled" -> {
                if (nowEnabled) groundCleanerManager.start(); else groundCleanerManager.stop();
            }
            // nowEnabled is not consulted for hunt: the manager is unloaded and loaded again
            // either way, the same pair reloadAll uses.
            case "hunt.enabled" -> {
                huntManager.unload();
                huntManager.load();
            }
            // Crown likewise ignores nowEnabled and only re-reads its cycle configuration.
            case "crown.enabled" -> crownManager.loadCycleConfig();
            case "inventory-rollback.periodic-snapshots-enabled" -> {
                if (nowEnabled) inventorySnapshotManager.startPeriodicSnapshots();
                else inventorySnapshotManager.stopPeriodicSnapshots();
            }
            case "death-review.enabled" -> {
                if (nowEnabled) deathReviewManager.start(); else deathReviewManager.stop();
            }
            // Relies on controlApiServer having been constructed, which happens near the end of
            // onEnable.
            case "web-control.enabled" -> {
                if (nowEnabled) controlApiServer.start(); else controlApiServer.stop();
            }
            case "discord.enabled" -> {
                // A break inside a switch-rule block leaves the switch, so without a Discord
                // manager this case does nothing; otherwise stop runs in both directions, and
                // turning it on goes through stop and then start.
                if (discordManager == null) break;
                discordManager.stop();
                if (nowEnabled) discordManager.start();
            }
            default -> {
                // No service to start or stop.
            }
        }
    }

    public TextSignInputManager getTextSignInputManager() { return textSignInputManager; }
    public PunishmentManager   getPunishmentManager()   { return punishmentManager; }
    public QuickManagerSession getQuickManager()        { return quickManager; }
    public RecipeManager       getRecipeManager()       { return recipeManager; }
    /**
     * Can return null, so callers must check before use.
     */
    public DiscordManager      getDiscordManager()      { return discordManager; }
    public GroundCleanerManager getGroundCleanerManager() { return groundCleanerManager; }
    public MobDisablerManager  getMobDisablerManager()  { return mobDisablerManager; }
    public NbtAttributeManager getNbtAttributeManager() { return nbtAttributeManager; }
    public SupplyDropManager   getSupplyDropManager()   { return supplyDropManager; }
    /**
     * Null when VaultHook.setup yielded null during enable.
     */
    public VaultHook           getVaultHook()           { return vaultHook; }
    public boolean             hasPlaceholders()        { return hasPlaceholders; }
    public boolean             isDebug()                { return debug; }
    /**
     * Changes only the in-memory flag; the next reloadAll or enable replaces it with misc.debug
     * from the config.
     */
    public void                setDebug(boolean debug)  { this.debug = debug; }

    public String prefix() {
        // Reads misc.prefix on each call, so a reloaded value is used without restart; the
        // fallback applies only when the key is absent and goes through Msg.c like a configured
        // value.
        return Msg.c(getConfig().getString("misc.prefix", "&8[&6EE&8] "));
    }
}
