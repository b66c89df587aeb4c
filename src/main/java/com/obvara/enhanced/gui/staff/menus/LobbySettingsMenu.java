/*
 * A staff menu for the lobby point and the teleport warm-up, read from and written to
 * lobby.teleport-delay-seconds and lobby.cancel-on-move in the plugin config. updateLive reads the
 * config and spawn manager on every call, so the display follows current values. onClick edits the
 * config, then saves and redraws. On the delay button, shift-click asks for an exact number
 * through the sign input manager, while a plain click steps through a fixed preset cycle.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class LobbySettingsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;

    /* Teleport delay cycle: 0 = instant, then 1 / 2 / 3 / 5 / 8 / 10 s. */
    private static final int[] DELAY_PRESETS = {0, 1, 2, 3, 5, 8, 10};

    public LobbySettingsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Lobby Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply")
                .lore("&7Writes lobby settings to config.yml.").build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        // Missing keys fall back to a 3 second delay and cancel-on-move on.
        long delay = plugin.getConfig().getLong("lobby.teleport-delay-seconds", 3L);
        boolean cancelMove = plugin.getConfig().getBoolean("lobby.cancel-on-move", true);

        Location lobby = plugin.getSpawnManager().getLobbyLocation();
        // The lore is built as one string with line breaks and split into lore lines below. An
        // unset lobby gives a single hint line, and a missing world shows "?".
        String lore = (lobby == null)
                ? "&cNot set — run /setlobby in-game"
                : "&7World: &e" + (lobby.getWorld() != null ? lobby.getWorld().getName() : "?")
                + "\n&7X: &e" + lobby.getBlockX()
                + " &7Y: &e" + lobby.getBlockY()
                + " &7Z: &e" + lobby.getBlockZ();
        inventory.setItem(12, new ItemBuilder(Material.RED_BED)
                .name("&eLobby Location").lore(lore.split("\n")).build());

        inventory.setItem(13, new ItemBuilder(Material.NETHER_STAR)
                .name("&6&lSet Lobby Here")
                .lore("&7Sets the lobby point to",
                        "&7your current location.",
                        "&eLeft-click to confirm.").build());

        inventory.setItem(15, new ItemBuilder(Material.FEATHER)
                .name("&eTeleport Delay: &f" + delay + "s")
                .lore("&7Warm-up time before teleport.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value").build());

        inventory.setItem(16, new ItemBuilder(cancelMove ? Material.GREEN_DYE : Material.RED_DYE)
                .name("&fCancel on Move: " + (cancelMove ? "&aON" : "&cOFF"))
                .lore("&7Moving during delay cancels the teleport.",
                        "&7Left-click to toggle.").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();

        // This is checked before the switch so that a shift-click on slot 15 asks for a value
        // instead of also stepping the preset.
        if (event.isShiftClick() && slot == 15) {
            // The stored long is narrowed to int for use as the prompt's starting value.
            int current = (int) plugin.getConfig().getLong("lobby.teleport-delay-seconds", 3L);
            // The value callback saves and redraws by itself. Cancelling reopens a new instance of
            // this menu.
            plugin.getSignInputManager().requestNumberInput(player, "Lobby teleport delay", current,
                    value -> { plugin.getConfig().set("lobby.teleport-delay-seconds", value); plugin.saveConfig(); updateLive(); },
                    () -> new LobbySettingsMenu(plugin, player).open());
            return;
        }

        switch (slot) {
            case 13 -> {
                String err = plugin.getSpawnManager().setLobby(player);
                // setLobby returns null on success and an error text otherwise. On error, break
                // skips the success message but still reaches the save and redraw after the
                // switch.
                if (err != null) { Msg.send(player, plugin.prefix() + err); break; }
                Msg.send(player, plugin.prefix() + "&aLobby set to your current location!");
            }
            case 15 -> {
                // For example, 3 becomes 5 and 10 wraps to 0. A value not in the presets, such as
                // 4 set by typing, also resets to 0.
                int next = nextPreset(DELAY_PRESETS, (int) plugin.getConfig().getLong("lobby.teleport-delay-seconds", 3L));
                plugin.getConfig().set("lobby.teleport-delay-seconds", next);
            }
            case 16 -> {
                plugin.getConfig().set("lobby.cancel-on-move", !plugin.getConfig().getBoolean("lobby.cancel-on-move", true));
            }
            case 18 -> new MainStaffMenu(plugin, player).open();
            case 22 -> { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aLobby settings saved!"); }
            case 26 -> player.closeInventory();
            // Returning here keeps clicks on unused slots from saving and redrawing.
            default -> { return; }
        }
        // Every handled case reaches this point, back and close included, so a cycle or toggle is
        // written to disk immediately.
        plugin.saveConfig();
        updateLive();
    }

    /**
     * The loop stops before the last entry, so the last preset and any value not found both return
     * presets[0]; with the delay presets, 8 returns 10 and 7 returns 0.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++)
            if (presets[i] == current) return presets[i + 1];
        return presets[0];
    }

}
