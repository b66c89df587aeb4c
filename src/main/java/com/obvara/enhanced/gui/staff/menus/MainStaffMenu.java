/*
 * The root 54-slot staff menu: a grid of buttons that each open one staff sub-menu, plus an exit
 * button that leaves staff mode. It extends LiveGUI directly, unlike the tab menus it opens, which
 * extend StaffTabMenu. renderInitial draws the border filler and the exit button once. updateLive
 * rebuilds every category button from live manager state: the open report count, the viewer's
 * combat tag, which event is running, the web account, and the Discord bot status. onClick uses
 * the same slot numbers the buttons occupy, so moving a button means editing both methods.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class MainStaffMenu extends LiveGUI {

    private final EventsEnhanced plugin;

    public MainStaffMenu(EventsEnhanced plugin, Player player) {
        // Fifty-four slots give six rows, numbered 0 to 53.
        super(player, 54, "<dark_gray>Staff OS");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        // The top row is filled here, but slot 4 is overwritten by the status paper on every
        // updateLive call.
        for (int i = 0; i <= 8;  i++) inventory.setItem(i, ItemBuilder.filler());
        // This fills the bottom row up to 52; slot 53 holds the exit button.
        for (int i = 45; i <= 52; i++) inventory.setItem(i, ItemBuilder.filler());
        // Slots 9, 17, 27 and 35 are edge fillers for the middle rows. Slots that neither method
        // sets stay empty.
        inventory.setItem(9,  ItemBuilder.filler());
        inventory.setItem(17, ItemBuilder.filler());
        inventory.setItem(27, ItemBuilder.filler());
        inventory.setItem(35, ItemBuilder.filler());
        inventory.setItem(36, ItemBuilder.filler());
        inventory.setItem(37, ItemBuilder.filler());
        inventory.setItem(38, ItemBuilder.filler());
        inventory.setItem(39, ItemBuilder.filler());
        // Slot 40 is skipped in this row because updateLive puts the Kits button there.
        inventory.setItem(41, ItemBuilder.filler());
        inventory.setItem(42, ItemBuilder.filler());
        inventory.setItem(43, ItemBuilder.filler());
        inventory.setItem(44, ItemBuilder.filler());

        inventory.setItem(53, new ItemBuilder(Material.BARRIER)
                .name("&4&lEXIT STAFF MODE")
                .lore("&cDisables vanish, fly, god mode",
                        "&cRemoves [STAFF] prefix, sets OP false",
                        "&cRestores saved location + inventory",
                        "&8Right-click this button to exit.").build());

        // Draws the live buttons once when the menu opens; later refreshes call updateLive again.
        updateLive();
    }

    @Override
    public void updateLive() {
        // These three values are read once per refresh and shared by the buttons at 10, 14 and 28
        // and by the status paper at 4, so they all agree within one draw.
        int openReports = plugin.getReportManager().getOpenCount();
        boolean combatTagged = plugin.getCombatManager().isTagged(player);
        // If both report active, Hunt is shown, since it is checked first.
        String eventStatus = plugin.getHuntManager().isActive()  ? "&aHunt Active"
                           : plugin.getCrownManager().isActive() ? "&6Crown Active"
                                                                 : "&7Inactive";

        /* ── Players & Mod ───────────────────────────────────────────────── */
        inventory.setItem(10, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&aPlayers & Moderation")
                .lore("&7Player lookup, punishments, reports,",
                      "&7inventory rollback, death review.",
                      (openReports > 0
                              ? "&e" + openReports + " open report" + (openReports == 1 ? "" : "s") + "."
                              : "&7No open reports."),
                      "&7Click to open.").build());

        /* ── Ranks & Tab ─────────────────────────────────────────────────── */
        inventory.setItem(12, new ItemBuilder(Material.NAME_TAG)
                .name("&bRanks & Tab List")
                .lore("&7Native rank creation, tab header/footer,",
                      "&7world colors, ping thresholds.",
                      "&7Click to open.").build());

        /* ── Events ──────────────────────────────────────────────────────── */
        inventory.setItem(14, new ItemBuilder(Material.NETHER_STAR)
                .name("&6Events")
                .lore("&7Status: " + eventStatus,
                      "&7Hunt/Crown control, event settings.",
                      "&7Click to open.").build());

        /* ── World & Travel ──────────────────────────────────────────────── */
        inventory.setItem(16, new ItemBuilder(Material.COMPASS)
                .name("&eWorld & Travel")
                .lore("&7Home, spawn, lobby, RTP, TPA,",
                      "&7End Portal, team settings.",
                      "&7Click to open.").build());

        /* ── Account Center (web login + Discord linking) ────────────────── */
        boolean hasWebAccount = plugin.getWebAccountManager().hasAccount(player.getName());
        // Looks up the web account by the viewer's name and shows only whether one exists.
        inventory.setItem(11, new ItemBuilder(Material.NAME_TAG)
                .name("&bAccount Center")
                .lore("&7Web dashboard login"
                                + (hasWebAccount ? " &a(set)" : " &7(not set)") + ",",
                      "&7Discord account linking.",
                      "&7Click to open.").build());

        /* ── Discord Bot ─────────────────────────────────────────────────── */
        boolean discordOnline = plugin.getDiscordManager() != null
                && plugin.getDiscordManager().isRunning();
        // A null Discord manager counts as offline, the same as one that is not running.
        inventory.setItem(13, new ItemBuilder(Material.BOOK)
                .name("&9Discord Bot")
                .lore("&7Status: " + (discordOnline ? "&aOnline" : "&cOffline"),
                      "&7Bot token, guild, welcome, status",
                      "&7channel, chat link settings.",
                      "&7Click to open.").build());

        /* ── Website ────────────────────────────────────────────────────── */
        inventory.setItem(15, new ItemBuilder(Material.BEACON)
                .name("&bWebsite")
                .lore("&7Relay URL, server address,",
                      "&7dashboard page URL.",
                      "&7Click to open.").build());

        /* ── Module Toggler ──────────────────────────────────────────────── */
        inventory.setItem(22, new ItemBuilder(Material.COMMAND_BLOCK)
                .name("&d&lModule Toggler")
                .lore("&7Turn any feature in the plugin",
                      "&7on or off, all in one place.",
                      "&7Click to open.").build());

        /* ── Combat & Limits ─────────────────────────────────────────────── */
        inventory.setItem(28, new ItemBuilder(Material.DIAMOND_SWORD)
                .name("&cCombat & Limits")
                .lore("&7Combat tools, disabled items, item/potion limiters.",
                      combatTagged ? "&cYou are currently combat tagged." : "&7You are not in combat.",
                      "&7Click to open.").build());

        /* ── Server Config ───────────────────────────────────────────────── */
        inventory.setItem(30, new ItemBuilder(Material.GOLD_BLOCK)
                .name("&6Server Config")
                .lore("&7Server-wide defaults, ground cleaner,",
                      "&7mob disabler, showcase, /string.",
                      "&7Click to open.").build());

        /* ── Integrations ────────────────────────────────────────────────── */
        inventory.setItem(32, new ItemBuilder(Material.BOOK)
                .name("&9Features")
                .lore("&7Recipe manager, data browser.",
                      "&7Click to open.").build());

        /* ── My Settings ─────────────────────────────────────────────────── */
        inventory.setItem(34, new ItemBuilder(Material.COMPARATOR)
                .name("&dMy Staff Settings")
                .lore("&7Personal-only: vanish/fly prefs,",
                      "&7quick manager hotbar.",
                      "&7Click to open.").build());

        /* ── Commands Module ─────────────────────────────────────────────── */
        inventory.setItem(33, new ItemBuilder(Material.COMMAND_BLOCK)
                .name("&2Commands &7(v10.7.6)")
                .lore("&7Economy, Social, Player Utility,",
                      "&7World Control -- toggle & configure.",
                      "&7Click to open.").build());

        /* ── Kits Module ─────────────────────────────────────────────────── */
        inventory.setItem(40, new ItemBuilder(Material.EMERALD)
                .name("&aKits")
                .lore("&7Create, delete, and give kits.",
                      "&7Click to open.").build());

        /* ── Status summary in empty-ish slot ────────────────────────────── */
        inventory.setItem(4, new ItemBuilder(Material.PAPER)
                .name("&7Status")
                .lore("&7" + openReports + " open report" + (openReports == 1 ? "" : "s"),
                      "&7Events: " + eventStatus,
                      combatTagged ? "&cYou are combat tagged." : "&7You are not in combat.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling keeps the menu items from being taken or moved.
        event.setCancelled(true);
        // Slots without a case, such as the status paper and fillers, are ignored on click.
        switch (event.getRawSlot()) {
            case 10 -> new PlayersModerationMenu(plugin, player).open();
            case 11 -> new AccountCenterMenu(plugin, player).open();
            case 12 -> new RanksTabMenu(plugin, player).open();
            case 13 -> new DiscordSettingsMenu(plugin, player).open();
            case 14 -> new EventsMenu(plugin, player).open();
            case 15 -> new WebsiteSettingsMenu(plugin, player).open();
            case 16 -> new WorldTravelMenu(plugin, player).open();
            case 22 -> new ModuleTogglerMenu(plugin, player).open();
            case 28 -> new CombatLimitsMenu(plugin, player).open();
            case 30 -> new ServerConfigMenu(plugin, player).open();
            case 32 -> new IntegrationsMenu(plugin, player).open();
            case 33 -> new CommandsMenu(plugin, player).open();
            case 34 -> new MyStaffSettingsMenu(plugin, player).open();
            case 40 -> new KitManagementMenu(plugin, player).open();
            case 53 -> {
                // Any click type on slot 53 triggers the exit. Staff mode is disabled first, and
                // then the inventory is closed.
                plugin.getStaffModeManager().disableStaffMode(player);
                player.closeInventory();
            }
        }
    }

}
