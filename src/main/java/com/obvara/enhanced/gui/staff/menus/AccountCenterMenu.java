/*
 * Staff tab on a 27-slot chest with three account actions: a web dashboard password, a Google link
 * code and a Discord link code. updateLive() rebuilds the three icons from the current permission
 * and service state, both from renderInitial() and on each refresh tick. onClick() checks that
 * same state again before acting. Text input goes through the book input manager, whose last
 * callback opens a new instance of this menu. Through StaffTabMenu, only one player can hold this
 * tab at a time.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * In-game account linking + password setup for the web dashboard and Discord.
 */
public final class AccountCenterMenu extends StaffTabMenu {

    /**
     * Given by the caller and used by all code in this class; it hides LiveGUI's field of the same
     * name.
     */
    private final EventsEnhanced plugin;

    public AccountCenterMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Account Center");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        for (int s = 0; s <= 8; s++) inventory.setItem(s, ItemBuilder.filler());
        for (int s = 18; s <= 26; s++) inventory.setItem(s, ItemBuilder.filler());
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Without the permission the slot shows filler. The click handler repeats the check, so a
        // stale icon cannot start the prompt.
        if (player.hasPermission("ee.web.login")) {
            // Accounts are looked up by player name, the same key setPassword uses below.
            boolean hasPassword = plugin.getWebAccountManager().hasAccount(player.getName());
            inventory.setItem(11, new ItemBuilder(Material.WRITABLE_BOOK)
                    .name("&bWeb Dashboard Login")
                    .lore(hasPassword ? "&aPassword set — log in on the website"
                                      : "&7No password set yet.",
                          "&7Username: &f" + player.getName(),
                          "&7Click to " + (hasPassword ? "change" : "set") + " your password.",
                          "&8Typed privately in a book, never in chat.")
                    .build());
        } else {
            inventory.setItem(11, ItemBuilder.filler());
        }

        // When linking is off, the two step lines become empty strings, so the same four lore
        // arguments are passed either way.
        boolean accountsEnabled = plugin.getAccountsApiClient().isEnabled();
        inventory.setItem(13, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&eLink Google Account")
                .lore(!accountsEnabled
                            ? "&cAccount linking is disabled on this server."
                            : "&71. Click here — you'll get a code in chat.",
                      accountsEnabled ? "&72. Sign in with Google on the website and enter it." : "",
                      accountsEnabled ? "&73. The website (and app) can then show your linked servers." : "",
                      "&8Never trusts a typed email — only a real Google sign-in.")
                .build());

        // Short-circuiting keeps both flags false when no Discord manager exists, so no call is
        // made on null.
        boolean discordOn = plugin.getDiscordManager() != null && plugin.getDiscordManager().isRunning();
        boolean linkingEnabled = plugin.getDiscordManager() != null
                && plugin.getDiscordManager().getConfig().isLinkingEnabled();
        inventory.setItem(15, new ItemBuilder(Material.NAME_TAG)
                .name("&9Link Discord Account")
                .lore(!discordOn
                            ? "&cBot is currently offline."
                            : !linkingEnabled
                                    ? "&cAccount linking is disabled on this server."
                                    : "&71. In Discord, run &f/link&7.",
                      discordOn && linkingEnabled ? "&72. Click here and enter the code you get." : "",
                      discordOn && linkingEnabled ? "&8Typed privately in a book, never in chat." : "")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Every click is cancelled, including clicks in the player's own inventory, so this menu
        // never lets items move.
        event.setCancelled(true);
        switch (event.getRawSlot()) {
            case 11 -> {
                if (!player.hasPermission("ee.web.login")) return;
                plugin.getBookInputManager().request(player, "Set web dashboard password",
                        "", input -> {
                            String pw = input.trim();
                            // Input is trimmed first. For example, "  abcd1234  " becomes 8
                            // characters and is saved, while "abc1234" has 7 and leaves the stored
                            // password unchanged.
                            if (pw.length() < 8) {
                                Msg.send(player, plugin.prefix() + "&cPassword must be at least 8 characters — not changed.");
                                return;
                            }
                            plugin.getWebAccountManager().setPassword(player.getName(), pw.toCharArray());
                            Msg.send(player, plugin.prefix() + "&aWeb dashboard password set. "
                                    + "Log in on the website as &f" + player.getName() + "&a.");
                        }, () -> new AccountCenterMenu(plugin, player).open());
            }
            case 13 -> {
                // Re-checked at click time, because the setting may have changed since the icon
                // was drawn.
                if (!plugin.getAccountsApiClient().isEnabled()) return;
                // Closing fires this menu's close handler, which stops its refresh and releases
                // the tab lock before the code is sent.
                player.closeInventory();
                plugin.getAccountsApiClient().sendLinkCodeToPlayer(player);
            }
            case 15 -> {
                if (plugin.getDiscordManager() == null || !plugin.getDiscordManager().isRunning()
                        || !plugin.getDiscordManager().getConfig().isLinkingEnabled()) return;
                plugin.getBookInputManager().request(player, "Enter your /link code",
                        "", input -> {
                            // A null result means the code was not accepted, and it selects the
                            // failure message.
                            String discordId = plugin.getDiscordManager().getAccountLink()
                                    .verifyAndLink(input.trim(), player.getUniqueId());
                            Msg.send(player, plugin.prefix() + (discordId == null
                                    ? "&cInvalid or expired code. Run /link in Discord first, then try again."
                                    : "&aDiscord account linked!"));
                        }, () -> new AccountCenterMenu(plugin, player).open());
            }
            // Opening the main menu replaces this inventory, and the resulting close event
            // releases this tab's lock.
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 26 -> player.closeInventory();
            default -> { }
        }
    }
}
