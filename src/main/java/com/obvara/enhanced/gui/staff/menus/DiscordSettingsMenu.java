/*
 * Edits the Discord bot section of the plugin config from a 27-slot staff menu. updateLive redraws
 * the settings from the live config, and each edit writes to the config and then calls it. Text
 * fields are edited through book input and the status interval through sign number input;
 * cancelling either opens a fresh menu. apply saves the config and stops and starts the bot
 * through the Discord manager. Only the enable toggle and Save & Apply call it, so text and
 * interval edits are saved but reach a running bot only after Save & Apply.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class DiscordSettingsMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;

    public DiscordSettingsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Discord Bot");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply").lore("&7Save settings and restart the bot.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // A missing key counts as disabled, matching the default used by the toggle and by apply.
        boolean enabled = plugin.getConfig().getBoolean("discord.enabled", false);
        inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&fBot: " + (enabled ? "&aENABLED" : "&cDISABLED")).lore("&7Left-click to toggle.").build());
        // Slots 11, 12, 13, 15 and 16 show fixed labels only; the stored token, guild ID, message
        // and formats are never drawn.
        inventory.setItem(11, new ItemBuilder(Material.WRITABLE_BOOK).name("&eBot Token").lore("&8Shift-click to enter the token.").build());
        inventory.setItem(12, new ItemBuilder(Material.COMPASS).name("&eGuild ID").lore("&8Shift-click to enter the guild ID.").build());
        inventory.setItem(13, new ItemBuilder(Material.PAPER).name("&eWelcome Message").lore("&8Shift-click to edit.").build());
        // The interval shows 30 seconds when the key is unset, the same default the number prompt
        // is seeded with.
        inventory.setItem(14, new ItemBuilder(Material.CLOCK)
                .name("&eStatus Interval: &f" + plugin.getConfig().getInt("discord.status-channel.interval-seconds", 30) + "s")
                .lore("&8Shift-click to enter seconds.",
                        "&7How often to check the player count.",
                        "&7Discord itself only allows the channel",
                        "&7to actually rename about once every 10",
                        "&7minutes, so the name may lag behind —",
                        "&7that's Discord's limit, not a bug.")
                .build());
        inventory.setItem(15, new ItemBuilder(Material.NAME_TAG).name("&eStatus Format").lore("&8Shift-click to edit.").build());
        inventory.setItem(16, new ItemBuilder(Material.OAK_SIGN).name("&eChat Link Format").lore("&8Shift-click to edit.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot == 18) {
            new MainStaffMenu(plugin, player).open();
            return;
        }
        if (slot == 26) {
            player.closeInventory();
            return;
        }
        if (slot == 22) {
            apply();
            Msg.send(player, plugin.prefix() + "&aDiscord settings saved.");
            return;
        }
        // Toggling flips the flag and calls apply at once, so the bot is stopped and, if the flag
        // is now true, started again.
        if (slot == 10) {
            plugin.getConfig().set("discord.enabled", !plugin.getConfig().getBoolean("discord.enabled", false));
            apply();
            return;
        }
        // Every field below needs a shift-click; plain clicks on slots 11 to 16 do nothing.
        if (!event.isShiftClick()) return;
        if (slot == 12) {
            requestText("Guild ID", "discord.guild-id");
        } else if (slot == 11) {
            requestText("Bot token", "discord.token");
        } else if (slot == 13) {
            requestText("Welcome message", "discord.welcome.message");
        } else if (slot == 15) {
            requestText("Status format", "discord.status-channel.format");
        } else if (slot == 16) {
            requestText("Chat format", "discord.chat-link.mc-to-dc.format");
        } else if (slot == 14) {
            // On submit the value is stored and saved, and this menu is redrawn; the bot is not
            // restarted here.
            int current = plugin.getConfig().getInt("discord.status-channel.interval-seconds", 30);
            plugin.getSignInputManager().requestNumberInput(player, "Status interval", current, value -> {
                plugin.getConfig().set("discord.status-channel.interval-seconds", value);
                plugin.saveConfig();
                updateLive();
            }, () -> new DiscordSettingsMenu(plugin, player).open());
        }
    }

    /**
     * Seeds the book with the current string at path, or an empty one if unset. On submit it
     * writes and saves the new text and redraws; cancelling opens a new DiscordSettingsMenu
     * instead of reusing this one.
     */
    private void requestText(String label, String path) {
        String current = plugin.getConfig().getString(path, "");
        plugin.getBookInputManager().request(player, label, current, value -> {
            plugin.getConfig().set(path, value);
            plugin.saveConfig();
            updateLive();
        }, () -> new DiscordSettingsMenu(plugin, player).open());
    }

    /**
     * Saves first, then stops the bot and starts it again only when discord.enabled is true, so
     * turning the flag off leaves the bot stopped. With no Discord manager, only the save and the
     * redraw happen.
     */
    private void apply() {
        plugin.saveConfig();
        if (plugin.getDiscordManager() != null) {
            plugin.getDiscordManager().stop();
            if (plugin.getConfig().getBoolean("discord.enabled", false)) {
                plugin.getDiscordManager().start();
            }
        }
        updateLive();
    }
}
