package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.ShulkerBox;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages the Crown Event: a timed event where a random player receives the crown
 * (glowing, boss bar, cannot wear pumpkin). If they hold it until the timer ends
 * without dying, they win. If they die, the killer inherits the crown.
 */
public class CrownManager {

    private final EventsEnhanced plugin;

    // State
    private boolean active = false;
    private UUID crownHolder = null;
    private long remainingSeconds = 0;
    private long totalSeconds = 0;

    // Boss bar
    private BossBar bossBar;

    // Tasks
    private SchedulerBridge.Task countdownTask;
    private SchedulerBridge.Task scheduleTask;
    private SchedulerBridge.Task headCheckTask;
    private SchedulerBridge.Task locatorTrackerTask;

    /** Epoch second of the next auto-fired crown event; -1 if not scheduled. */
    private long nextEventEpochSecond = -1;

    /**
     * Crown-event rule: the holder may use exactly one RTP while holding the crown.
     * Reset every time a new holder is chosen.
     */
    private boolean holderRtpUsed = false;

    // Prize storage
    private File prizeFile;

    // Winners who haven't claimed their prize yet — restored on startup
    private File pendingClaimsFile;
    private final Set<UUID> pendingClaims = new HashSet<>();

    public CrownManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {
        prizeFile = new File(plugin.getDataFolder(), "crown_prize.yml");
        pendingClaimsFile = new File(plugin.getDataFolder(), "pending_claims.yml");
        loadPendingClaims();
        loadCycleConfig();
        // Enable the LOCATOR_BAR gamerule in all worlds if the server version has it.
        // Per-player visibility during the event is handled by applyWaypointVisibility().
        if (plugin.getConfig().getBoolean("crown.locator-bar.auto-enable-gamerule", true)) {
            try {
                // Reflective lookup so the class still loads where GameRule has no LOCATOR_BAR.
                // The gamerule itself is set on the global scheduler.
                GameRule<Boolean> locatorBar =
                        (GameRule<Boolean>) GameRule.class.getDeclaredField("LOCATOR_BAR").get(null);
                SchedulerBridge.runGlobal(plugin, () -> {
                    for (World w : Bukkit.getWorlds()) {
                        w.setGameRule(locatorBar, true);
                    }
                });
            } catch (IllegalAccessException | NoSuchFieldException ignored) {
                // Field not present on this server build — safely ignore.
            }
        }
    }

    public void loadCycleConfig() {
        FileConfiguration cfg = plugin.getConfig();
        // Cancelled first so a reload does not leave two timers counting down at once, nor an
        // old one running after the cycle was turned off.
        if (scheduleTask != null) { scheduleTask.cancel(); scheduleTask = null; }
        nextEventEpochSecond = -1;
        if (!cfg.getBoolean("crown.enabled", true)) return;
        long cycleHours   = cfg.getLong("crown.cycle-hours", 0);
        long warnMinutes  = cfg.getLong("crown.warning-minutes", 5);
        // cycle-hours of 0 or less means no automatic events. Only start() called directly runs
        // one.
        if (cycleHours <= 0) return; // 0 = manual-only, no scheduled cycle
        scheduleAutoEvents(cycleHours * 3600L, warnMinutes * 60L);
    }

    public void unload() {
        if (scheduleTask != null) { scheduleTask.cancel(); scheduleTask = null; }
        if (active) forceEnd(false, null);
    }

    private void scheduleAutoEvents(long cycleSeconds, long warningSeconds) {
        // Use the configured first-event epoch to align to an absolute clock schedule.
        // If not set, the cycle is aligned to the current time.
        long firstEvent = plugin.getConfig().getLong("crown.first-event-time", 0);
        long nowEpoch   = System.currentTimeMillis() / 1000L;
        if (firstEvent <= 0) firstEvent = nowEpoch;

        // Worked example: cycle 3600 s and firstEvent 5000 s ago give offset 1400, so the next
        // fire is in 2200 s. An offset of 0 gives a full cycle rather than an immediate fire.
        long elapsed        = nowEpoch - firstEvent;
        long offsetInCycle  = elapsed % cycleSeconds;
        long secsUntilNext  = cycleSeconds - offsetInCycle;

        nextEventEpochSecond = nowEpoch + secsUntilNext;

        long[] secsUntil = {secsUntilNext};

        // Runs every 20 ticks, about once a second, so each run takes one second off the counter.
        // The warning matches only when the counter lands exactly on warningSeconds; if the first fire
        // is already closer than the warning window, no warning is sent for that cycle.
        scheduleTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            secsUntil[0]--;

            // Warning broadcast
            if (secsUntil[0] == warningSeconds && warningSeconds > 0) {
                String msg = plugin.getConfig().getString("crown.messages.warning",
                        "&6&lWARNING! &cCrown Event starts in &e%time% &cminutes!")
                        .replace("%time%", String.valueOf(warningSeconds / 60));
                Msg.broadcastPlayers(plugin.prefix() + msg);
            }

            // Fire event
            if (secsUntil[0] <= 0) {
                // start() returns false when an event is already running or nobody is eligible.
                // The counter still resets, so that fire is skipped and the next one comes a full
                // cycle later.
                start(null, null);
                // Reset to the full cycle so the next fire is exactly cycle seconds from now.
                secsUntil[0] = cycleSeconds;
                nextEventEpochSecond = System.currentTimeMillis() / 1000L + cycleSeconds;
            }
        }, 20L, 20L);
    }

    // -------------------------------------------------------------------------
    // Start / Stop
    // -------------------------------------------------------------------------

    /**
     * Starts the crown event. Uses the given target as holder, or a random eligible player.
     */
    public boolean start(Player initiator, Player targetPlayer) {
        if (active) return false;

        FileConfiguration cfg = plugin.getConfig();
        // Set before the holder is chosen so a second start() during setup is refused. It is
        // cleared again below if no holder can be found.
        active = true;
        remainingSeconds = cfg.getLong("crown.duration-minutes", 30) * 60L;
        totalSeconds     = remainingSeconds;

        // Pick holder: explicitly targeted player
        Player holder = targetPlayer;

        // Or random eligible player (survival / adventure)
        if (holder == null) {
            List<Player> eligible = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getGameMode() == GameMode.SURVIVAL ||
                    p.getGameMode() == GameMode.ADVENTURE) {
                    eligible.add(p);
                }
            }
            if (eligible.isEmpty()) {
                active = false;
                return false;
            }
            // Uniform pick among online survival and adventure players. Spectators and creative
            // players never receive the crown at random, but an explicit target skips this filter.
            holder = eligible.get((int)(Math.random() * eligible.size()));
        }

        crownHolder = holder.getUniqueId();
        // Each new reign grants one RTP again. The same reset appears wherever the crown changes
        // hands.
        holderRtpUsed = false;

        // Remove restricted headgear from holder if worn
        stripRestrictedItems(holder);

        // Create boss bar
        if (cfg.getBoolean("crown.bossbar.enabled", true)) {
            String titleTemplate = cfg.getString("crown.bossbar.title",
                    "&6&l\uD83D\uDC51 CROWN EVENT &8| &e%player% &fhas the crown &8| &f%time% remaining");

            BarColor color = parseBarColor(cfg.getString("crown.bossbar.color", "YELLOW"));
            BarStyle style = parseBarStyle(cfg.getString("crown.bossbar.style", "SOLID"));

            bossBar = Bukkit.createBossBar(
                    Msg.c(formatTitle(titleTemplate, holder.getName(), Msg.formatTime(remainingSeconds))),
                    color,
                    style
            );
            Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
            bossBar.setVisible(true);
        }

        // --- Locator Bar visibility ---
        // Hide the waypoint of everyone except the holder for the duration of this event.
        setLocatorBarVisibility(true);

        // Glow the holder
        applyGlow(holder, true);

        // Start pumpkin prevention task
        startHeadCheck();
        // Start distance/direction action-bar tracker for all players
        startLocatorTracker();

        // Announce
        String startMsg = cfg.getString("crown.messages.start",
                "&6&l\uD83D\uDC51 CROWN EVENT &7has begun! &e%player% &7holds the crown!")
                .replace("%player%", holder.getName());
        Msg.broadcastPlayers(plugin.prefix() + startMsg);
        Msg.broadcastTitle("&6&l\uD83D\uDC51 CROWN EVENT",
                "&e" + holder.getName() + " &7holds the crown!", 10, 70, 20);
        HuntManager.playEventSound(plugin, "crown", "ENTITY_ENDER_DRAGON_GROWL");
        HuntManager.spawnEventParticles(plugin, "crown", Particle.TOTEM_OF_UNDYING);

        // Countdown task
        startCountdown();

        return true;
    }

    private void startCountdown() {
        FileConfiguration cfg = plugin.getConfig();
        String titleTemplate = cfg.getString("crown.bossbar.title",
                "&6&l\uD83D\uDC51 CROWN EVENT &8| &e%player% &fhas the crown &8| &f%time% remaining");

        countdownTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            remainingSeconds--;

            Player holder = crownHolder != null ? Bukkit.getPlayer(crownHolder) : null;
            String holderName;
            if (holder != null) {
                holderName = holder.getName();
            } else {
                // Holder disconnected — shouldn't normally happen (handled in onPlayerQuit)
                holderName = "Unknown";
            }

            if (bossBar != null) {
                bossBar.setTitle(Msg.c(formatTitle(titleTemplate, holderName, Msg.formatTime(remainingSeconds))));
                if (totalSeconds > 0) {
                    // Guarded because totalSeconds is 0 when duration-minutes is 0, and dividing
                    // by it would fail. Clamped at 0 because remainingSeconds goes below zero on
                    // the last tick.
                    bossBar.setProgress(Math.max(0.0, (double) remainingSeconds / totalSeconds));
                }
            }

            // The check comes after the decrement, so with a 30-minute duration the event ends on
            // the 1800th tick. With a duration of 0 it ends on the first tick, at -1.
            if (remainingSeconds <= 0) {
                endNaturally();
            }
        }, 20L, 20L);
    }

    private void endNaturally() {
        // Holder survived through the timer — they win
        Player winner = crownHolder != null ? Bukkit.getPlayer(crownHolder) : null;
        String winnerName = winner != null ? winner.getName() : "Unknown";

        // Mark winner as owed a prize — persisted so it survives restarts
        if (winner != null) {
            // Recorded before doEnd and before the announcement, then written to disk straight
            // away so a restart keeps the claim. The Set ignores a second win by the same player.
            // If the holder is offline at the end, nothing is recorded.
            pendingClaims.add(winner.getUniqueId());
            savePendingClaims();
        }

        doEnd(winner);

        // Announce winner
        String winMsg = plugin.getConfig().getString("crown.messages.winner",
                "&6&l\uD83D\uDC51 %player% survived with the crown! They win the prize!")
                .replace("%player%", winnerName);
        Msg.broadcastPlayers(plugin.prefix() + winMsg);
        if (winner != null) {
            Msg.send(winner, plugin.prefix() + "&aYour crown prize is ready. Use &e/claim &ato collect it.");
            plugin.getStatsManager().addEventWin(winner);
        }
        Msg.broadcastTitle("&6&l\uD83D\uDC51 CROWN WINNER!", "&e" + winnerName + " &7won the crown event!", 10, 100, 20);
        HuntManager.spawnEventParticles(plugin, "crown", Particle.TOTEM_OF_UNDYING);
    }

    /**
     * Order matters here. Glow is removed while the holder reference is still known, and the
     * visibility reset runs after active is cleared. That way isCrownHolder is false for everyone
     * and every waypoint gets the default range back.
     */
    private void doEnd(Player holderToUnglow) {
        // Cleared first so the head-check and tracker tasks return early if they run before they
        // are cancelled below.
        active = false;

        // Remove glow from holder
        applyGlow(holderToUnglow, false);

        crownHolder = null;
        remainingSeconds = 0;

        if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        if (headCheckTask != null) { headCheckTask.cancel(); headCheckTask = null; }
        if (locatorTrackerTask != null) { locatorTrackerTask.cancel(); locatorTrackerTask = null; }

        if (bossBar != null) {
            bossBar.removeAll();
            bossBar.setVisible(false);
            bossBar = null;
        }

        // --- Locator Bar restore — everyone can see everyone again ---
        setLocatorBarVisibility(false);
    }

    // -------------------------------------------------------------------------
    // Head check task — strips pumpkin from holder
    // -------------------------------------------------------------------------

    private void startHeadCheck() {
        if (headCheckTask != null) headCheckTask.cancel();

        headCheckTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            if (!active || crownHolder == null) return;
            Player holder = Bukkit.getPlayer(crownHolder);
            if (holder == null) return;
            ItemStack helmet = holder.getInventory().getHelmet();
            // Checked every 10 ticks, about twice a second. A blocked helmet is dropped at the
            // holder's feet rather than put back in the inventory, so it cannot be re-equipped at
            // once.
            if (helmet != null && isHelmBlocked(helmet.getType())) {
                holder.getInventory().setHelmet(null);
                // Drop it on the ground
                holder.getWorld().dropItemNaturally(holder.getLocation(), helmet);
                String msg = plugin.getConfig().getString("crown.messages.pumpkin-blocked",
                        "&cYou cannot wear that on your head while holding the crown!");
                Msg.send(holder, plugin.prefix() + msg);
            }
        }, 10L, 10L);
    }

    /**
     * Periodically sends every non-holder player a live action-bar showing the
     * crown holder's distance and compass direction, or a notice when the
     * holder is in a different world.
     */
    private void startLocatorTracker() {
        if (locatorTrackerTask != null) locatorTrackerTask.cancel();
        locatorTrackerTask = SchedulerBridge.runGlobalTimer(plugin, () -> {
            if (!active || crownHolder == null) return;
            Player holder = Bukkit.getPlayer(crownHolder);
            if (holder == null) return;
            for (Player viewer : Bukkit.getOnlinePlayers()) {
                // The holder gets no readout about themselves.
                if (viewer.equals(holder)) continue;
                String readout;
                if (!viewer.getWorld().equals(holder.getWorld())) {
                    readout = "&6Crown holder: &eDifferent world";
                } else {
                    // Straight-line 3D distance rounded to whole blocks. It is only computed
                    // within one world, because distance() across worlds is not used here.
                    int distance = (int) Math.round(viewer.getLocation().distance(holder.getLocation()));
                    readout = "&6Crown holder: &e" + distance + " blocks &7" + direction(viewer.getLocation(), holder.getLocation());
                }
                Msg.sendActionBar(viewer, Msg.component(readout));
            }
        }, 20L, 20L);
    }

    /**
     * Bearing from the X/Z offset with Z as the second axis, so +Z reads as "S" and -Z as "N". The
     * +22.5 shifts each 45° sector so it is centred on its label. Example: dx=0, dz=10 gives 90°,
     * and (90+22.5)/45 = 2.5, which truncates to index 2, "S". The final % 360 keeps the index
     * within 0..7, so 350° wraps to "E".
     */
    private String direction(Location from, Location to) {
        double angle = Math.toDegrees(Math.atan2(to.getZ() - from.getZ(), to.getX() - from.getX()));
        double normalized = (angle + 360) % 360;
        String[] directions = {"E", "SE", "S", "SW", "W", "NW", "N", "NE"};
        int index = (int) (((normalized + 22.5) % 360) / 45.0);
        return directions[index];
    }

    // -------------------------------------------------------------------------
    // Stop (event ended before the timer ran out)
    // -------------------------------------------------------------------------

    public void stop(Player initiator) {
        Player holder = crownHolder != null ? Bukkit.getPlayer(crownHolder) : null;
        doEnd(holder);
        String msg = plugin.getConfig().getString("crown.messages.end",
                "&7Crown Event has ended.");
        Msg.broadcastPlayers(plugin.prefix() + msg);
        HuntManager.spawnEventParticles(plugin, "crown", Particle.TOTEM_OF_UNDYING);
    }

    public void forceEnd(boolean silent, Player initiator) {
        Player holder = crownHolder != null ? Bukkit.getPlayer(crownHolder) : null;
        doEnd(holder);
        if (!silent) {
            String msg = plugin.getConfig().getString("crown.messages.end",
                    "&7Crown Event has ended.");
            Msg.broadcastPlayers(plugin.prefix() + msg);
            HuntManager.spawnEventParticles(plugin, "crown", Particle.TOTEM_OF_UNDYING);
        }
    }

    // -------------------------------------------------------------------------
    // Crown holder death handling
    // -------------------------------------------------------------------------

    public void onCrownHolderDeath(Player victim, Player killer) {
        // Remove glow from victim
        applyGlow(victim, false);

        // A killer in creative or spectator mode cannot inherit the crown, so the event ends
        // instead.
        if (killer != null && (killer.getGameMode() == GameMode.SURVIVAL ||
                               killer.getGameMode() == GameMode.ADVENTURE)) {
            // Transfer crown to killer
            crownHolder = killer.getUniqueId();
            holderRtpUsed = false;
            stripRestrictedItems(killer);
            applyGlow(killer, true);
            // Hide the victim's waypoint and show the new holder's.
            applyWaypointVisibility(victim, true);
            applyWaypointVisibility(killer, true);

            String newHolderMsg = plugin.getConfig().getString("crown.messages.new-holder",
                    "&e%player% &6now holds the crown!")
                    .replace("%player%", killer.getName());
            Msg.broadcastPlayers(plugin.prefix() + newHolderMsg);
        } else {
            // No valid killer — end the event gracefully
            forceEnd(false, null);
        }
    }

    // -------------------------------------------------------------------------
    // Glow helper — applies or removes an infinite, hidden GLOWING effect
    // -------------------------------------------------------------------------

    private void applyGlow(Player player, boolean glow) {
        if (player == null) return;
        // When glow-holder is off, this skips both adding and removing the effect.
        if (!plugin.getConfig().getBoolean("crown.glow-holder", true)) return;
        if (glow) {
            // Integer.MAX_VALUE ticks keeps the glow on for the whole event. The three false flags
            // hide the ambient look, the particles and the icon, so it is removed only by the call
            // below.
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING,
                    Integer.MAX_VALUE, 0, false, false, false));
        } else {
            player.removePotionEffect(PotionEffectType.GLOWING);
        }
    }

    // -------------------------------------------------------------------------
    // Strip any head/pumpkin item from a player when they acquire the crown
    // -------------------------------------------------------------------------

    public void stripRestrictedItems(Player player) {
        ItemStack helm = player.getInventory().getHelmet();
        // When the crown is first taken, the helmet goes back into the inventory. Anything that
        // doesn't fit is dropped at the player's feet.
        if (helm != null && isHelmBlocked(helm.getType())) {
            player.getInventory().setHelmet(null);
            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(helm);
            for (ItemStack drop : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
            String msg = plugin.getConfig().getString("crown.messages.pumpkin-blocked",
                    "&cYour restricted headgear was removed because you hold the crown!");
            Msg.send(player, plugin.prefix() + msg);
        }
    }

    // -------------------------------------------------------------------------
    // Prize award — runs configured commands + gives stored items
    // -------------------------------------------------------------------------

    private void awardPrize(Player winner) {
        // Run configured commands (e.g. give a key via crate plugin)
        List<String> commands = plugin.getConfig().getStringList("crown.prize.commands");
        for (String cmd : commands) {
            // Commands run as the console, with %player% replaced by the winner's name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    cmd.replace("%player%", winner.getName()));
        }

        // Give stored item prizes from crown_prize.yml
        if (prizeFile.exists()) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(prizeFile);
                // item-count limits how many "items.N" keys are read, matching how setPrize writes
                // them. Entries that are not ItemStacks are skipped.
                int count = yaml.getInt("item-count", 0);
                List<ItemStack> prizeItems = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    if (yaml.get("items." + i) instanceof ItemStack is) prizeItems.add(is);
                }
                for (ItemStack item : prizeItems) {
                    if (item == null) continue;
                    // Stored items are cloned for each award so the same prize can be given to
                    // later winners. Overflow is dropped at the winner's location.
                    HashMap<Integer, ItemStack> leftover = winner.getInventory().addItem(item.clone());
                    for (ItemStack drop : leftover.values()) {
                        winner.getWorld().dropItemNaturally(winner.getLocation(), drop);
                    }
                }
                if (!prizeItems.isEmpty()) {
                    Msg.send(winner, plugin.prefix() + "&6You have been awarded your crown prize items!");
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Failed to load crown prize items", e);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Pending claims — winners who haven't collected yet survive restarts
    // -------------------------------------------------------------------------

    public boolean hasPendingClaim(UUID uuid) { return pendingClaims.contains(uuid); }

    private void loadPendingClaims() {
        if (!pendingClaimsFile.exists()) return;
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(pendingClaimsFile);
            for (String raw : yaml.getStringList("pending")) {
                // A malformed UUID entry is skipped on its own without dropping the rest of the
                // list.
                try { pendingClaims.add(UUID.fromString(raw)); } catch (IllegalArgumentException ignored) {}
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to load pending crown claims", e);
        }
    }

    private void savePendingClaims() {
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            // The whole set is rewritten on each save, so the file always mirrors the set held in
            // memory.
            yaml.set("pending",
                    pendingClaims.stream().map(UUID::toString).collect(Collectors.toList()));
            yaml.save(pendingClaimsFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save pending crown claims", e);
        }
    }

    // -------------------------------------------------------------------------
    // Player claims their prize via /claim
    // -------------------------------------------------------------------------

    /** @return true if the player has an unclaimed crown prize. */
    public boolean hasPendingClaim(Player player) {
        // A null player counts as having no claim.
        return player != null && hasPendingClaim(player.getUniqueId());
    }

    public String claimPrize(Player player) {
        // The claim is removed and saved before the prize is handed out. A repeated /claim then
        // finds nothing, even if awarding fails partway through.
        if (!pendingClaims.remove(player.getUniqueId()))
            return "&cYou do not have a pending crown prize.";
        savePendingClaims();
        awardPrize(player);
        return "&aYour crown prize has been claimed.";
    }

    // -------------------------------------------------------------------------
    // Admin: set prize from held container
    // -------------------------------------------------------------------------

    public String setPrize(Player admin) {
        ItemStack held = admin.getInventory().getItemInMainHand();
        if (held.getType() == Material.AIR) return "&cHold a shulker box in your main hand.";

        List<ItemStack> items = new ArrayList<>();

        // Supports all shulker box types (SHULKER_BOX, RED_SHULKER_BOX, WHITE_SHULKER_BOX, etc.)
        if (held.getType().name().endsWith("SHULKER_BOX")) {
            if (held.getItemMeta() instanceof BlockStateMeta blockStateMeta
                    && blockStateMeta.getBlockState() instanceof ShulkerBox sb) {
                for (ItemStack item : sb.getInventory().getContents()) {
                    if (item != null && item.getType() != Material.AIR) items.add(item.clone());
                }
            }
        } else if (held.getType() == Material.BUNDLE) {
            if (held.getItemMeta() instanceof BundleMeta bm) {
                items.addAll(bm.getItems().stream().map(ItemStack::clone).toList());
            }
        } else {
            return "&cHold a shulker box or bundle to capture its contents as the prize.";
        }

        // An empty container leaves any previously saved prize file untouched.
        if (items.isEmpty()) return "&cThe container is empty.";

        try {
            YamlConfiguration yaml = new YamlConfiguration();
            // Items are stored at indexes 0..count-1 under "items.N", which awardPrize reads back
            // in that order.
            yaml.set("item-count", items.size());
            for (int i = 0; i < items.size(); i++) {
                yaml.set("items." + i, items.get(i));
            }
            yaml.save(prizeFile);
            return "&aPrize set — " + items.size() + " item(s) saved from the " + held.getType().name() + ".";
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save crown prize", e);
            return "&cFailed to save prize. Check console for details.";
        }
    }

    public String getPrizeInfo() {
        StringBuilder sb = new StringBuilder();
        List<String> cmds = plugin.getConfig().getStringList("crown.prize.commands");
        if (!cmds.isEmpty()) {
            sb.append("&6Command prizes:\n");
            cmds.forEach(c -> sb.append("  &7- &e").append(c).append("\n"));
        }
        if (prizeFile.exists()) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(prizeFile);
                int count = yaml.getInt("item-count", 0);
                // This reports the stored count without loading the items themselves.
                sb.append("&6Item prizes: &e").append(count).append(" item(s) stored.");
            } catch (Exception e) {
                sb.append("&cCould not read prize file.");
            }
        } else {
            sb.append("&7No item prize set.");
        }
        return sb.toString();
    }

    public void clearPrize() {
        if (prizeFile.exists()) prizeFile.delete();
    }

    // -------------------------------------------------------------------------
    // Queries / accessors
    // -------------------------------------------------------------------------

    public boolean isActive() { return active; }

    public UUID getCrownHolder() { return crownHolder; }

    public long getRemainingSeconds() { return remainingSeconds; }

    public boolean isCrownHolder(Player p) {
        // Always false while no event is active, even if crownHolder is still set.
        return active && crownHolder != null && crownHolder.equals(p.getUniqueId());
    }

    /**
     * True if the player is the current crown holder and holder restrictions
     * apply to them. Players with {@code ee.crown.bypass.restrictions} are
     * exempt; returns false while the crown event isn't active.
     */
    public boolean isHolderRestricted(Player player) {
        if (!isCrownHolder(player)) return false;
        if (!plugin.getConfig().getBoolean("crown.holder-restrictions.enabled", true)) return false;
        return !player.hasPermission("ee.crown.bypass.restrictions");
    }

    public String holderBlockedMessage() {
        return plugin.getConfig().getString("crown.messages.holder-blocked",
                "&cYou can't do that while holding the Crown — you need to stay findable!");
    }

    /**
     * Crown-event rule (see {@link #holderRtpUsed}): the holder gets exactly
     * one RTP while holding the crown. Exempt players via
     * {@code ee.crown.bypass.restrictions} just like {@link #isHolderRestricted}.
     * Returns the blocked message when denied, null when allowed.
     */
    public String checkHolderRtpAllowed(Player player) {
        if (!isCrownHolder(player)) return null;
        if (!plugin.getConfig().getBoolean("crown.holder-restrictions.enabled", true)) return null;
        if (player.hasPermission("ee.crown.bypass.restrictions")) return null;
        if (holderRtpUsed) {
            return plugin.getConfig().getString("crown.messages.rtp-used",
                    "&cYou've already used your one RTP while holding the crown!");
        }
        return null;
    }

    /** Records the holder's one allowed RTP for this reign of the crown. No-op for anyone else. */
    public void markHolderRtpUsed(Player player) {
        if (isCrownHolder(player)) holderRtpUsed = true;
    }

    public boolean isHolderHelmBlocked(Player player) {
        return isCrownHolder(player);
    }

    public boolean isHelmBlocked(Material mat) {
        String name = mat.name();
        // Any mob or player head or skull, plus the carved pumpkin, counts as blocked headgear.
        return name.endsWith("_HEAD") || name.endsWith("_SKULL") || mat == Material.CARVED_PUMPKIN;
    }

    public String getNextEventInfo() {
        if (nextEventEpochSecond < 0) return "Not scheduled";
        long secsUntil = nextEventEpochSecond - (System.currentTimeMillis() / 1000L);
        // "Imminent" covers the moment between the scheduled second and the timer tick that resets
        // the estimate.
        if (secsUntil <= 0) return "Imminent";
        return "in " + Msg.formatTimeHuman(secsUntil);
    }

    // -------------------------------------------------------------------------
    // Join/quit management
    // -------------------------------------------------------------------------

    public void onPlayerJoin(Player player) {
        if (active && bossBar != null) bossBar.addPlayer(player);
        // A player who logs in mid-event gets their waypoint hidden like everyone else.
        applyWaypointVisibility(player, active);
    }

    public void onPlayerQuit(Player player) {
        if (bossBar != null) bossBar.removePlayer(player);
        // If the holder disconnected mid-event, transfer to another eligible player
        if (isCrownHolder(player)) {
            // Remove glow state conceptually (they're gone anyway)
            applyGlow(player, false);
            // Pick a new holder from online players
            List<Player> eligible = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !p.getUniqueId().equals(player.getUniqueId()))
                    .filter(p -> p.getGameMode() == GameMode.SURVIVAL ||
                                 p.getGameMode() == GameMode.ADVENTURE)
                    .collect(Collectors.toList());
            // With no one else eligible, the event ends without a winner or a pending claim.
            if (eligible.isEmpty()) {
                forceEnd(false, null);
            } else {
                Player newHolder = eligible.get((int)(Math.random() * eligible.size()));
                crownHolder = newHolder.getUniqueId();
                // Each new holder starts with a fresh single RTP allowance.
                holderRtpUsed = false;
                stripRestrictedItems(newHolder);
                applyGlow(newHolder, true);
                applyWaypointVisibility(newHolder, true);
                String msg = plugin.getConfig().getString("crown.messages.new-holder",
                        "&e%player% &6now holds the crown!")
                        .replace("%player%", newHolder.getName());
                Msg.broadcastPlayers(plugin.prefix() + msg);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Locator Bar: waypoint visibility
    // -------------------------------------------------------------------------
    //
    // Uses Attribute.WAYPOINT_TRANSMIT_RANGE per player (looked up reflectively,
    // so servers without it are skipped).

    /**
     * While the event is active, everyone except the holder has their waypoint
     * transmit-range set to 0 (invisible). When the event ends, everyone's
     * transmit-range is reset to {@value #WAYPOINT_DEFAULT_RANGE}.
     */
    private void setLocatorBarVisibility(boolean enable) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            applyWaypointVisibility(p, enable);
        }
    }

    // Range restored for visible waypoints.
    private static final double WAYPOINT_DEFAULT_RANGE = 60_000_000.0;

    private void applyWaypointVisibility(Player player, boolean eventActive) {
        Attribute waypointAttr;
        try {
            // Looked up by name on every call, so on servers without this attribute each
            // visibility change returns without effect.
            waypointAttr = (Attribute) Attribute.class.getDeclaredField("WAYPOINT_TRANSMIT_RANGE").get(null);
        } catch (IllegalAccessException | NoSuchFieldException ignored) {
            return; // Field absent on this server build — safely ignore.
        }
        AttributeInstance attr = player.getAttribute(waypointAttr);
        if (attr == null) return;
        // The holder always stays visible, and when no event is running everyone is visible.
        boolean shouldBeVisible = !eventActive || isCrownHolder(player);
        // 0 hides the waypoint from the locator bar. WAYPOINT_DEFAULT_RANGE shows it again at a
        // range large enough to cover any normal distance.
        attr.setBaseValue(shouldBeVisible ? WAYPOINT_DEFAULT_RANGE : 0.0);
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    private String formatTitle(String template, String playerName, String time) {
        return template
                .replace("%player%", playerName)
                .replace("%time%", time);
    }

    private BarColor parseBarColor(String s) {
        try {
            // Unknown names and null both fall back to the default. A null value makes toUpperCase
            // throw, which the broad catch absorbs.
            return BarColor.valueOf(s.toUpperCase());
        } catch (Exception e) {
            return BarColor.YELLOW;
        }
    }

    private BarStyle parseBarStyle(String s) {
        try {
            return BarStyle.valueOf(s.toUpperCase());
        } catch (Exception e) {
            return BarStyle.SOLID;
        }
    }

}
