/*
 * Builds the 54-slot main menu hub. Each card's lore is read from the live state of a manager
 * (hunt, crown, portal, teams, homes, TPA, RTP, recipes) when open() runs, so values are only as
 * fresh as the last open. Cards gated by rank or permission are placed only when the player
 * qualifies. handleClick repeats the same checks, so clicking the empty slot of a hidden card does
 * nothing. Most clicks hand off to a GuiManager open method. RTP, claim and showcase instead close
 * the menu and run a command or send a message.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.commands.HelpCommand;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.recipes.CustomRecipe;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class MainMenuGui implements GuiManager.EeGui {

    private final EventsEnhanced plugin;
    private final Player         player;
    private final Inventory      inv;

    public MainMenuGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv    = Msg.createInventory(null, 54, "&8&lSMP Essentials CORE &7| &6Main Menu");
    }

    /**
     * The border is filled before any card is placed, so the credits item later placed at slot 49
     * replaces the filler there.
     */
    public void open() {
        fillBorder();

        // ── Event Cards ────────────────────────────────────────────
        // Slot 11: Hunt Card
        inv.setItem(11, new ItemBuilder(Material.GOLDEN_SWORD)
            .name("&6&l⚔ Hunt Event")
            .lore(
                "&7Click to open Hunt Event status.",
                "&7",
                plugin.getHuntManager().isActive()
                    ? "&a&lACTIVE &7— " + Msg.formatTime(plugin.getHuntManager().getRemainingSeconds()) + " left"
                    : "&7Inactive — Next: " + plugin.getHuntManager().getNextEventInfo()
            )
            .build());

        // Slot 13: Crown Card
        inv.setItem(13, new ItemBuilder(Material.GOLD_INGOT)
            .name("&6&l👑 Crown Event")
            .lore(
                "&7Click to open Crown Event status.",
                "&7",
                plugin.getCrownManager().isActive()
                    ? "&a&lACTIVE &7— " + Msg.formatTime(plugin.getCrownManager().getRemainingSeconds()) + " left"
                    : "&7Inactive — Next: " + plugin.getCrownManager().getNextEventInfo()
            )
            .build());

        // Slot 22: Portal Card
        inv.setItem(22, new ItemBuilder(Material.ENDER_EYE)
            .name("&d&l◈ End Portal")
            .lore(
                "&7Click to view End Portal status.",
                "&7",
                plugin.getPortalManager().isPortalEnabled() ? "&aOpen" : "&cClosed",
                plugin.getPortalManager().getScheduledOpenTime() != null
                    ? "&7Opens: &e" + plugin.getPortalManager().getFormattedOpenTime()
                    : plugin.getPortalManager().getScheduledCloseTime() != null
                        ? "&7Closes: &e" + plugin.getPortalManager().getFormattedCloseTime()
                        : "&7No active schedule"
            )
            .build());

        // Slot 15: Teams Card
        inv.setItem(15, new ItemBuilder(Material.PLAYER_HEAD)
            .name("&b&l👥 Teams")
            .lore(
                "&7Click to open your team menu.",
                "&7",
                "&7Active teams: &e" + plugin.getTeamManager().getAllTeams().size()
            )
            .skull(player)
            .build());

        // Shows the player's current home count against the configured maximum, for example "3/5".
        inv.setItem(29, new ItemBuilder(Material.RED_BED)
            .name("&a&l🏠 Homes")
            .lore(
                "&7Click to open your home menu.",
                "&7",
                "&7Homes: &e" + plugin.getHomeManager().getHomes(player).size()
                        + "/" + plugin.getHomeManager().getMaxHomes()
            )
            .build());

        inv.setItem(31, new ItemBuilder(Material.ENDER_PEARL)
            .name("&d&l📨 TPA Requests")
            .lore(
                "&7Click to view pending TPA requests.",
                "&7",
                "&7Incoming: &e" + plugin.getTpaManager()
                        .getIncomingRequests(player.getUniqueId()).size()
            )
            .build());

        // A remaining cooldown above zero shows the human-formatted time. Zero or less shows
        // ready.
        inv.setItem(33, new ItemBuilder(Material.COMPASS)
            .name("&c&l🌍 RTP")
            .lore(
                "&7Click to randomly teleport.",
                "&7",
                plugin.getRtpManager().getCooldownRemaining(player) > 0
                    ? "&cCooldown: &e" + Msg.formatTimeHuman(plugin.getRtpManager().getCooldownRemaining(player))
                    : "&aReady to use!"
            )
            .build());

        inv.setItem(24, new ItemBuilder(Material.NETHER_STAR)
            .name("&b&lLeaderboards")
            .lore("&7View the top players for kills,", "&7deaths, and playtime.", "&eClick &7to open.")
            .build());

        // ── ROW 4 — Help + Staff + Admin ──────────────────────────
        inv.setItem(37, new ItemBuilder(Material.BOOK)
            .name("&e&lHelp")
            .lore("&7Show commands available to you.", "&eClick &7to view.")
            .build());

        // Staff and admin entries are skipped entirely, not greyed out, when the rank check fails.
        // Their slots stay empty.
        if (isStaff()) {
            inv.setItem(38, new ItemBuilder(Material.WRITABLE_BOOK)
                .name("&c&lStaff Help")
                .lore("&7Show staff commands.", "&eClick &7to view.")
                .build());
        }

        if (isAdmin()) {
            inv.setItem(39, new ItemBuilder(Material.ENCHANTED_BOOK)
                .name("&4&lAdmin Help")
                .lore("&7Show admin commands.", "&eClick &7to view.")
                .build());
        }

        // ── ROW 4 — Item Limiter (admin only) ─────────────────────
        if (player.hasPermission("ee.item.admin")) {
            // Shown only with the ee.item.admin permission. The click handler checks the same
            // permission again.
            inv.setItem(40, new ItemBuilder(Material.CHEST)
                .name("&4&l⚙ Item Limiter Config")
                .lore("&7Click to open item limiter settings.", "&7", "&cAdmin only.")
                .build());
        }

        if (player.hasPermission("ee.recipes.use")) {
            // The count covers enabled recipes only, matching what the recipe book lists.
            inv.setItem(25, new ItemBuilder(Material.CRAFTING_TABLE)
                .name("&6&lCustom Recipes")
                .lore(
                    "&7Browse custom crafting recipes.",
                    "&7",
                    "&7Recipes: &e" + enabledRecipeCount()
                )
                .build());
        }

        // ── ROW 4 — Claim Crown Prize (if available) ──────────────
        if (plugin.getCrownManager().hasPendingClaim(player)) {
            // Appears only while a crown prize is pending. It glows to stand out.
            inv.setItem(42, new ItemBuilder(Material.CHEST)
                .name("&6&l🎁 Claim Crown Prize")
                .lore("&7Your crown prize is ready!", "&eClick to claim it.")
                .glow()
                .build());
        }

        // A missing showcase.enabled config key counts as enabled.
        if (plugin.getConfig().getBoolean("showcase.enabled", true)) {
            inv.setItem(41, new ItemBuilder(Material.ITEM_FRAME)
                .name("&b&lShowcase")
                .lore("&7Type [inventory] or [hand] in chat", "&7to show your items.", "&eClick &7for more info.")
                .build());
        }

        // ── ROW 5 — Credits ────────────────────────────────────────
        inv.setItem(49, new ItemBuilder(Material.PAPER)
            .name("&8Made by &7DevOne &8& &7DevTwo")
            .lore("&7SMP Essentials CORE v" + plugin.getDescription().getVersion())
            .build());

        // The menu is shown first and then registered with the GuiManager under this player.
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }


    @Override
    public Inventory getInventory()
    { 
        return inv; 
    }

    private boolean isStaff() {
        return plugin.getRankManager().hasStaffAccess(player);
    }

    private boolean isAdmin() {
        return plugin.getRankManager().hasAdminAccess(player);
    }

    /**
     * Counts recipes whose isEnabled() is true, giving 0 when there are none.
     */
    private int enabledRecipeCount() {
        int count = 0;
        for (CustomRecipe recipe : plugin.getRecipeManager().getAll()) {
            if (recipe.isEnabled()) count++;
        }
        return count;
    }

    /**
     * Only border slots receive filler. Interior slots without a card stay empty.
     */
    private void fillBorder() {
        for (int i = 0; i < 54; i++) {
            if (isBorder(i)) inv.setItem(i, ItemBuilder.filler());
        }
    }

    /**
     * Row 0, row 5, column 0 and column 8 form the border. For example, slot 17 is row 1, column
     * 8, so it is border; slot 20 is row 2, column 2, so it is not.
     */
    private boolean isBorder(int slot) {
        int row = slot / 9;
        int col = slot % 9;
        return row == 0 || row == 5 || col == 0 || col == 8;
    }

    @Override
    public void handleClick(InventoryClickEvent e) {
        // Raw slots index the top menu from 0 to 53. Clicks outside it fall to the default case
        // and are ignored.
        int slot = e.getRawSlot();
        switch (slot) {
            case 11 -> plugin.getGuiManager().openHuntGui(player);
            case 13 -> plugin.getGuiManager().openCrownGui(player);
            case 22 -> plugin.getGuiManager().openPortalGui(player);
            case 15 -> plugin.getGuiManager().openTeamGui(player);
            case 29 -> plugin.getGuiManager().openHomeGui(player);
            case 31 -> plugin.getGuiManager().openTpaGui(player);
            // The menu is closed before the player runs the rtp command.
            case 33 -> {
                player.closeInventory();
                player.performCommand("rtp");
            }
            case 24 -> plugin.getGuiManager().openLeaderboardsGui(player);
            case 37 -> new HelpCommand(plugin).sendMenuHelp(player, "member");
            // Rank and permission checks are repeated here because the card slots for these cases
            // are simply empty for unqualified players.
            case 38 -> { if (isStaff()) new HelpCommand(plugin).sendMenuHelp(player, "staff"); }
            case 39 -> { if (isAdmin()) new HelpCommand(plugin).sendMenuHelp(player, "admin"); }
            case 40 -> { if (player.hasPermission("ee.item.admin")) plugin.getGuiManager().openItemLimiterGui(player); }
            case 25 -> { if (player.hasPermission("ee.recipes.use")) new RecipeBookGui(plugin, player).open(); }
            case 41 -> {
                if (!plugin.getConfig().getBoolean("showcase.enabled", true)) return;
                player.closeInventory();
                Msg.send(player, plugin.prefix() + "&eUse &f[inventory] &eor &f[hand] &ein chat to show your items.");
            }
            // The pending claim is checked again because it may have been collected since the menu
            // was drawn.
            case 42 -> {
                if (plugin.getCrownManager().hasPendingClaim(player)) {
                    player.closeInventory();
                    player.performCommand("claim");
                }
            }
            default -> {
            }
        }
    }
}
