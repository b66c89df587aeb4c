/*
 * Shows a 27-slot staff menu for three team limits read from config: warp cooldown, invite timeout
 * and maximum members. updateLive renders the current values, and onClick either cycles a value
 * through a preset list or, on shift-click, asks for an exact number through the sign input
 * manager; both paths write and save config and then redraw.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class TeamSettingsMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    /**
     * Second-based presets shared by the warp cooldown and the invite timeout, so both cycle 0,
     * 15, 30, 60, 120, 300.
     */
    private static final int[] COOLDOWN_PRESETS = {0, 15, 30, 60, 120, 300};
    /**
     * Member-count presets; 16 wraps back to 2.
     */
    private static final int[] MEMBER_PRESETS = {2, 4, 6, 8, 10, 16};

    public TeamSettingsMenu(EventsEnhanced plugin, Player player) {
        super(player, 27, "<dark_gray>Staff OS > Team Settings");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back());
        inventory.setItem(22, new ItemBuilder(Material.EMERALD)
                .name("&a&lSave & Apply")
                .lore("&7Writes team settings to config.yml.")
                .build());
        inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        long warpCd = plugin.getConfig().getLong("teams.warp-cooldown-seconds", 60L);
        long inviteTimeout = plugin.getConfig().getLong("teams.invite-timeout-seconds", 60L);
        int maxMembers = plugin.getConfig().getInt("teams.max-members", 6);

        inventory.setItem(10, new ItemBuilder(Material.ENDER_PEARL)
                .name("&eWarp Cooldown: &f" + warpCd + "s")
                .lore("&7Delay between /team warp calls.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value")
                .build());

        inventory.setItem(12, new ItemBuilder(Material.CLOCK)
                .name("&eInvite/Call Timeout: &f" + inviteTimeout + "s")
                .lore("&7How long an invite or call-to-arms",
                        "&7prompt stays valid.",
                        "&7Left-click to cycle.",
                        "&8Shift-click: type an exact value")
                .build());

        inventory.setItem(14, new ItemBuilder(Material.PLAYER_HEAD)
                .name("&eMax Team Members: &f" + maxMembers)
                .lore("&7Left-click to cycle.",
                        "&8Shift-click: type an exact value")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent e) {
        // The click is cancelled first so no item can be taken from this menu.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        if (slot == 18) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 26) { player.closeInventory(); return; }
        // Each edit below already saves on its own, so this button saves the current config again
        // and confirms in chat.
        if (slot == 22) { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aTeam settings saved!"); return; }

        if (e.isShiftClick() && (slot == 10 || slot == 12 || slot == 14)) {
            String key = slot == 10 ? "teams.warp-cooldown-seconds"
                    : slot == 12 ? "teams.invite-timeout-seconds" : "teams.max-members";
            String label = slot == 10 ? "Warp cooldown"
                    : slot == 12 ? "Invite timeout" : "Max team members";
            // The fallback matches updateLive: 6 for max members, 60 seconds for the two timeouts;
            // the long is narrowed to int for the prompt.
            int current = (int) plugin.getConfig().getLong(key, slot == 14 ? 6L : 60L);
            // The typed value is stored unchanged and this instance is redrawn; the second
            // callback opens a fresh menu instead.
            plugin.getSignInputManager().requestNumberInput(player, label, current, value -> {
                plugin.getConfig().set(key, value);
                plugin.saveConfig();
                updateLive();
            }, () -> new TeamSettingsMenu(plugin, player).open());
            return;
        }

        switch (slot) {
            case 10 -> plugin.getConfig().set("teams.warp-cooldown-seconds",
                    nextPreset(COOLDOWN_PRESETS, (int) plugin.getConfig().getLong("teams.warp-cooldown-seconds", 60L)));
            case 12 -> plugin.getConfig().set("teams.invite-timeout-seconds",
                    nextPreset(COOLDOWN_PRESETS, (int) plugin.getConfig().getLong("teams.invite-timeout-seconds", 60L)));
            case 14 -> plugin.getConfig().set("teams.max-members",
                    nextPreset(MEMBER_PRESETS, plugin.getConfig().getInt("teams.max-members", 6)));
            // Any other slot returns here, skipping the save and redraw.
            default -> { return; }
        }
        plugin.saveConfig();
        updateLive();
    }

    /**
     * Returns the preset after current, or the first one when current is the last preset or not
     * listed, e.g. 300 or 45 gives 0 and 7 members gives 2.
     */
    private int nextPreset(int[] presets, int current) {
        for (int i = 0; i < presets.length - 1; i++) {
            if (presets[i] == current) return presets[i + 1];
        }
        return presets[0];
    }
}
