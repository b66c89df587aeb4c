/*
 * Builds a 54-slot team panel for one player and turns clicks in it into team actions. open()
 * reads the player's current team from the team manager and redraws from scratch. It then shows
 * the window and registers this object with the GUI manager so later clicks reach handleClick.
 * handleClick looks the team up again rather than trusting what was drawn, and runs the matching
 * team-manager call. It reports any returned error string with the plugin prefix, then either
 * closes the window or calls open() again so the labels show the new state.
 */
package com.obvara.enhanced.gui;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.managers.GuiManager;
import com.obvara.enhanced.models.Team;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Team management GUI.
 *
 * No team:
 *   [slot 22] OAK_SIGN — "You are not in a team" lore: create/invite instructions
 *
 * In team:
 *   [slot  4] GOLD_INGOT  — team name (colored), member count, color, your role
 *   [slots 9-29] PLAYER_HEADs — team member list (max 21, skull icons)
 *   [slot 40] PAPER       — Invite Player (opens TeamInvitePickerMenu)
 *   [slot 41] WRITABLE_BOOK — Team Chat toggle (name shows ON/OFF state)
 *   [slot 42] LIME/RED_DYE — Team Combat toggle (ON = lime, OFF = red)
 *   [slot 43] WHITE_DYE   — Team Color cycler (clicking cycles through the team colors)
 *   [slot 44] ENDER_PEARL — Call to Arms
 *   [slot 47] RED_BED / TNT — Leave Team (owner gets TNT = disband)
 *   [slot 49] Back to main menu
 */
public class TeamGui implements GuiManager.EeGui {

    /**
     * Cycle order for the color button; nextColor steps through this array and wraps from the last
     * entry back to the first.
     */
    private static final ChatColor[] TEAM_COLORS = {
        ChatColor.WHITE, ChatColor.GRAY, ChatColor.GREEN, ChatColor.AQUA,
        ChatColor.BLUE, ChatColor.YELLOW, ChatColor.GOLD, ChatColor.RED,
        ChatColor.LIGHT_PURPLE, ChatColor.DARK_PURPLE
    };

    private final EventsEnhanced plugin;
    private final Player player;
    private final Inventory inv;

    /**
     * The inventory is created once per instance; open() reuses and refills it, so a toggle
     * redraws the same window.
     */
    public TeamGui(EventsEnhanced plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inv    = Msg.createInventory(null, 54, "&8&l👥 Your Team");
    }

    public void open() {
        Team team = plugin.getTeamManager().getTeamOf(player);
        // A redraw starts from an empty inventory, so nothing from an earlier draw stays.
        inv.clear();

        if (team == null) {
            inv.setItem(22, new ItemBuilder(Material.OAK_SIGN)
                    .name("&7You are not in a team")
                    .lore("&7Use &e/team create <name> &7to create one,",
                          "&7or wait for a team invite.","&7","&eClick &7to close.")
                    .build());
        } else {
            // Ownership compares the owner's UUID with the viewer's and decides the role label,
            // the kick hints, TNT versus bed, and the toggle hints.
            boolean isOwner = team.getOwner().equals(player.getUniqueId());

            // Team info header
            inv.setItem(4, new ItemBuilder(Material.GOLD_INGOT)
                    .name(team.getColoredName())
                    .lore("&7Members: &e" + team.size(),
                          "&7Color: &e" + team.getColor().name(),
                          "&7",
                          "&7Your role: " + (isOwner ? "&6Owner" : "&7Member"))
                    .build());

            // Members are copied into a list so each gets a fixed index: head i goes to slot 9 +
            // i, and handleClick maps back with slot - 9 on a fresh copy. The two agree only while
            // the team's member order stays the same between drawing and clicking.
            ArrayList<UUID> members = new ArrayList<>(team.getMembers());
            // At most 21 heads fit in slots 9 to 29; members past the 21st are not shown and can't
            // be clicked.
            for (int i = 0; i < members.size() && i < 21; i++) {
                UUID u = members.get(i);
                // The offline-player record supplies the name and skin even for members who are
                // offline; the online lookup only decides the colour and status line.
                OfflinePlayer op = Bukkit.getOfflinePlayer(u);
                Player online = Bukkit.getPlayer(u);
                boolean memberIsOwner = u.equals(team.getOwner());
                int slot = 9 + i;

                ArrayList<String> lore = new ArrayList<>();
                lore.add("&7Status: " + (online != null ? "&aOnline" : "&7Offline"));
                if (memberIsOwner) lore.add("&6Owner");
                // The kick hint appears only for an owner and never on the owner's own head,
                // matching the checks in handleClick.
                if (isOwner && !u.equals(player.getUniqueId())) {
                    lore.add("&7");
                    lore.add("&eClick &7to kick this player.");
                    lore.add("&c(Kicks from the team)");
                }

                inv.setItem(slot, new ItemBuilder(Material.PLAYER_HEAD)
                        .name((online != null ? "&a" : "&7") + op.getName())
                        .lore(lore)
                        .skull(op)
                        .build());
            }

            // Leave / Disband team
            if (!isOwner) {
                inv.setItem(47, new ItemBuilder(Material.RED_BED)
                        .name("&c&lLeave Team")
                        .lore("&7Click to leave &e" + team.getName() + "&7.",
                              "&cThis cannot be undone.")
                        .build());
            } else {
                inv.setItem(47, new ItemBuilder(Material.TNT)
                        .name("&4&lDisband Team")
                        .lore("&7Click to disband &e" + team.getName() + "&7.",
                              "&cThis permanently deletes the team!")
                        .build());
            }

            inv.setItem(40, new ItemBuilder(Material.PAPER)
                    .name("&eInvite Player")
                    .lore("&7Choose an online player to invite.")
                    .build());

            inv.setItem(41, new ItemBuilder(Material.WRITABLE_BOOK)
                    .name("&bTeam Chat: " + (plugin.getTeamManager().isInTeamChat(player) ? "&aON" : "&cOFF"))
                    .lore("&7Toggle your team chat mode.")
                    .build());

            // Both the dye colour and the ON/OFF label follow the team's friendly-fire flag, so
            // after a toggle open() swaps lime for red or back.
            inv.setItem(42, new ItemBuilder(team.isFriendlyFireEnabled() ? Material.LIME_DYE : Material.RED_DYE)
                    .name("&eTeam Combat: " + (team.isFriendlyFireEnabled() ? "&aON" : "&cOFF"))
                    .lore(isOwner ? "&7Click to toggle teammate damage." : "&7Only the owner can change this.")
                    .build());

            inv.setItem(43, new ItemBuilder(Material.WHITE_DYE)
                    .name("&fTeam Color: " + team.getColor().name())
                    .lore(isOwner ? "&7Click to cycle the team color." : "&7Only the owner can change this.")
                    .build());

            inv.setItem(44, new ItemBuilder(Material.ENDER_PEARL)
                    .name("&dCall to Arms")
                    .lore("&7Ask online teammates to teleport", "&7to your current location.")
                    .build());
        }

        // The back button is placed before the fillers so slot 49 keeps it.
        inv.setItem(49, ItemBuilder.back());
        // Fillers go only into empty slots of rows 0-8 and 45-53, so the header at slot 4 and the
        // buttons at 47 and 49 stay; with no team, slot 47 gets a filler.
        for (int i = 0; i < 9; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, ItemBuilder.filler());
            if (inv.getItem(45 + i) == null) inv.setItem(45 + i, ItemBuilder.filler());
        }
        // Registration follows opening so the GUI manager pairs the player with this panel.
        player.openInventory(inv);
        plugin.getGuiManager().register(player, this);
    }

    @Override
    public Inventory getInventory() { return inv; }

    @Override
    public void handleClick(InventoryClickEvent event) {
        // Raw slots 0-53 are this panel; clicks in the player's own inventory give higher raw
        // slots and match no case below.
        int slot = event.getRawSlot();
        // Back is checked before the team lookup so it also works for players without a team.
        if (slot == 49) { plugin.getGuiManager().openMainMenu(player); return; }

        Team team = plugin.getTeamManager().getTeamOf(player);
        // Without a team any other click closes the window, which is what the sign's "Click to
        // close" promises.
        if (team == null) { player.closeInventory(); return; }
        boolean isOwner = team.getOwner().equals(player.getUniqueId());

        // Kick a member by clicking their head
        if (slot >= 9 && slot <= 29 && isOwner) {
            int idx = slot - 9;
            ArrayList<UUID> members = new ArrayList<>(team.getMembers());
            if (idx < members.size()) {
                UUID target = members.get(idx);
                if (!target.equals(player.getUniqueId())) {
                    // The target must be online: clicking an offline member's head does nothing
                    // and leaves the window open.
                    Player tp = Bukkit.getPlayer(target);
                    if (tp != null) {
                        // The window closes before the kick because the kick changes the team this
                        // view was drawn from.
                        player.closeInventory();
                        String err = plugin.getTeamManager().kick(player, tp);
                        if (err != null) Msg.send(player, plugin.prefix() + err);
                    }
                }
            }
            // Returning here keeps head-area clicks out of the switch even when idx is past the
            // member list or the owner clicked their own head.
            return;
        }

        switch (slot) {
            // Bed and TNT share slot 47; the current owner check, not the item drawn, picks leave
            // or disband. A successful leave gets a confirmation here, while a successful disband
            // prints nothing here.
            case 47 -> {
                player.closeInventory();
                if (!isOwner) {
                    String err = plugin.getTeamManager().leave(player);
                    if (err != null) Msg.send(player, plugin.prefix() + err);
                    else Msg.send(player, plugin.prefix() + "&aYou left the team.");
                } else {
                    String err = plugin.getTeamManager().disband(player);
                    if (err != null) Msg.send(player, plugin.prefix() + err);
                }
            }
            case 40 -> new TeamInvitePickerMenu(plugin, player).open();
            // Redraw after toggling so the book's ON/OFF label reads the new chat mode.
            case 41 -> { plugin.getTeamManager().toggleTeamChat(player); open(); }
            case 42 -> {
                // There is no owner check here; the team manager decides and any refusal comes
                // back as the error string. The panel is redrawn either way.
                String err = plugin.getTeamManager().toggleFriendlyFire(player);
                if (err != null) Msg.send(player, plugin.prefix() + err);
                open();
            }
            case 43 -> {
                // Non-owners get a message and a redraw, with the color unchanged.
                if (!isOwner) { Msg.send(player, plugin.prefix() + "&cOnly the team owner can change the color."); open(); return; }
                // Cycle color
                ChatColor next = nextColor(team.getColor());
                // The color is passed by enum name, e.g. a GOLD team sends "RED".
                String err = plugin.getTeamManager().setColor(player, next.name());
                if (err != null) Msg.send(player, plugin.prefix() + err);
                open();
            }
            case 44 -> {
                String result = plugin.getTeamManager().callToArms(player);
                if (result != null) Msg.send(player, plugin.prefix() + result);
                // The window closes after the result message whether or not the call succeeded.
                player.closeInventory();
            }
        }
    }

    /**
     * Finds current in TEAM_COLORS and returns the next entry: GOLD at index 6 gives RED at 7, and
     * DARK_PURPLE at 9 gives (9 + 1) % 10 = 0, WHITE. A color not in the list, such as BLACK, also
     * returns WHITE.
     */
    private ChatColor nextColor(ChatColor current) {
        for (int i = 0; i < TEAM_COLORS.length; i++) {
            if (TEAM_COLORS[i] == current) {
                return TEAM_COLORS[(i + 1) % TEAM_COLORS.length];
            }
        }
        return TEAM_COLORS[0];
    }
}
