/*
 * Lists punishment entries from the PunishmentManager in four tabs, 36 per page in slots 9 through
 * 44, with tab buttons in slots 1-4 and page arrows at 45 and 53. updateLive loads the current
 * tab's list into entries and clamps page. onClick maps a clicked slot back into that same cached
 * list, so the two must stay in step. Clicking a ban or mute entry lifts it at once. Clicking a
 * warning only stores the player in pendingWarning, which draws a confirm dialog and makes onClick
 * ignore everything except confirm and cancel.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.util.DurationParser;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Global punishments browser. Tab row swaps between Bans / Mutes / Warnings / Kicks;
 * the bottom row supports paginated navigation through pages of {@code PAGE_SIZE} entries.
 */
public class PunishmentsOverviewMenu extends StaffTabMenu {

    private static final int PAGE_SIZE = 36;

    /**
     * The current tab and page persist between refreshes; changing tab resets page to 0.
     */
    private Tab currentTab = Tab.BANS;
    /**
     * Snapshot from the latest updateLive; clicks index into it instead of querying again, so they
     * match what the player saw.
     */
    private List<PunishmentManager.PunishmentEntry> entries = List.of();
    private int page;
    /**
     * Non-null while the warning-clear confirmation is showing; holds the player whose latest
     * warning would be removed.
     */
    private UUID pendingWarning;

    public PunishmentsOverviewMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Punishments");
    }

    @Override
    public void renderInitial() {
        for (int row = 0; row < 6; row++) {
            inventory.setItem(row * 9, ItemBuilder.filler());
            inventory.setItem(row * 9 + 8, ItemBuilder.filler());
        }
        inventory.setItem(48, ItemBuilder.back());
        inventory.setItem(50, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        setTab(1, Tab.BANS, Material.IRON_SWORD, "&cBans");
        setTab(2, Tab.MUTEs, Material.PAPER, "&eMutes");
        setTab(3, Tab.WARNINGS, Material.WRITABLE_BOOK, "&6Warnings");
        setTab(4, Tab.KICKS, Material.BARRIER, "&4Kicks");

        entries = entriesFor(currentTab);
        // Highest valid page index. With 37 entries, (37-1)/36 = 1, so pages 0 and 1; with 36
        // entries it is 0; with an empty list, integer division gives (-1)/36 = 0. If the list
        // shrank, for example after unbans, page is pulled back to the last page.
        int maxPage = Math.max(0, (entries.size() - 1) / PAGE_SIZE);
        if (page > maxPage) page = maxPage;

        int start = page * PAGE_SIZE;
        // Slots 9 through 44 are filled in order, including the side-column slots drawn as fillers
        // by renderInitial; slots past the end of the list are emptied so items left from a longer
        // page disappear.
        for (int offset = 0; offset < PAGE_SIZE; offset++) {
            int slot = 9 + offset;
            int index = start + offset;
            if (index >= entries.size()) {
                inventory.setItem(slot, null);
                continue;
            }
            PunishmentManager.PunishmentEntry entry = entries.get(index);
            PunishmentManager.PunishmentRecord record = entry.record();
            // The OfflinePlayer looked up by UUID supplies the name and head; displayName shows
            // the UUID string when no name is known.
            OfflinePlayer target = Bukkit.getOfflinePlayer(entry.uuid());
            // The hint matches what onClick does for the tab; kick entries have no click action.
            String action = currentTab == Tab.BANS ? "&eClick to unban" :
                    currentTab == Tab.MUTEs ? "&eClick to unmute" :
                            currentTab == Tab.WARNINGS ? "&7Click to clear this player's latest warning" :
                                    "&8Read-only activity log";

            ItemBuilder item = new ItemBuilder(icon(currentTab))
                    .name("&f" + displayName(target))
                    .lore("&7Type: &e" + record.type().name(),
                            "&7Reason: &f" + record.reason(),
                            "&7By: &f" + record.actor(),
                            "&7Duration: &f" + DurationParser.format(record.expires()),
                            action);
            // Only ban and mute entries show the player's head; warnings and kicks keep the tab
            // icon.
            if (currentTab == Tab.BANS || currentTab == Tab.MUTEs) item.skull(target);
            inventory.setItem(slot, item.build());
        }

        inventory.setItem(45, new ItemBuilder(Material.ARROW)
                .name("&ePrevious Page")
                .lore(page > 0 ? "&7Click to go back." : "&8No previous page.")
                .build());
        inventory.setItem(49, new ItemBuilder(Material.PAPER)
                .name("&fPage " + (page + 1))
                .lore("&7" + entries.size() + " record(s) in this tab.")
                .build());
        inventory.setItem(53, new ItemBuilder(Material.ARROW)
                .name("&eNext Page")
                .lore((page + 1) * PAGE_SIZE < entries.size() ? "&7Click to continue." : "&8No next page.")
                .build());
        // Drawn last, so the confirmation covers the entries at slots 20, 21 and 23.
        renderWarningConfirmation();
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        // While a confirmation is pending, only confirm (21) and cancel (23) act; every other
        // click, tabs and arrows included, is ignored.
        if (pendingWarning != null) {
            if (slot == 21) {
                // After confirm or cancel the pending state is cleared and updateLive redraws the
                // entries under the dialog.
                boolean cleared = plugin.getPunishmentManager().removeLatestWarning(pendingWarning);
                Msg.send(player, plugin.prefix() + (cleared ? "&aLatest warning cleared." : "&eNo active warning found."));
                pendingWarning = null;
                updateLive();
            } else if (slot == 23) {
                pendingWarning = null;
                updateLive();
            }
            return;
        }
        if (slot == 48) { new MainStaffMenu(plugin, player).open(); return; }
        if (slot == 50) { player.closeInventory(); return; }
        if (slot >= 1 && slot <= 4) {
            currentTab = switch (slot) {
                case 1 -> Tab.BANS;
                case 2 -> Tab.MUTEs;
                case 3 -> Tab.WARNINGS;
                default -> Tab.KICKS;
            };
            // The page resets because the new tab's list may have fewer pages.
            page = 0;
            updateLive();
            return;
        }
        if (slot == 45 && page > 0) { page--; updateLive(); return; }
        if (slot == 53 && (page + 1) * PAGE_SIZE < entries.size()) { page++; updateLive(); return; }
        if (slot >= 9 && slot < 45) {
            // Reverses the layout used in updateLive: on page 1, slot 10 gives 36 + 1 = index 37.
            // Slots past the end of the list were emptied and are ignored.
            int index = page * PAGE_SIZE + (slot - 9);
            if (index >= entries.size()) return;
            PunishmentManager.PunishmentEntry entry = entries.get(index);
            if (currentTab == Tab.BANS) {
                // The refresh runs whether or not unban reports success, so the grid always
                // matches the manager's current list.
                if (plugin.getPunishmentManager().unban(entry.uuid())) {
                    Msg.send(player, plugin.prefix() + "&a" + displayName(entry.uuid()) + " has been unbanned.");
                }
                updateLive();
            } else if (currentTab == Tab.MUTEs) {
                if (plugin.getPunishmentManager().unmute(entry.uuid())) {
                    Msg.send(player, plugin.prefix() + "&a" + displayName(entry.uuid()) + " has been unmuted.");
                }
                updateLive();
            } else if (currentTab == Tab.WARNINGS) {
                // Nothing is removed here; the player is stored and the refresh draws the
                // confirmation dialog.
                pendingWarning = entry.uuid();
                updateLive();
            }
        }
    }

    /**
     * The bans and mutes tabs list active entries; the warnings and kicks tabs list the manager's
     * recent entries of that type.
     */
    private List<PunishmentManager.PunishmentEntry> entriesFor(Tab tab) {
        PunishmentManager pm = plugin.getPunishmentManager();
        return switch (tab) {
            case BANS -> pm.getActiveBanEntries();
            case MUTEs -> pm.getActiveMuteEntries();
            case WARNINGS -> pm.getRecentEntries(PunishmentManager.Type.WARN);
            case KICKS -> pm.getRecentEntries(PunishmentManager.Type.KICK);
        };
    }

    /**
     * The selected tab shows lime dye and a bold green title instead of its own icon.
     */
    private void setTab(int slot, Tab tab, Material icon, String name) {
        boolean selected = currentTab == tab;
        inventory.setItem(slot, new ItemBuilder(selected ? Material.LIME_DYE : icon)
                .name((selected ? "&a&l" : "&f") + name)
                .lore(selected ? "&7Currently selected." : "&7Click to view this tab.")
                .build());
    }

    private void renderWarningConfirmation() {
        if (pendingWarning == null) return;
        OfflinePlayer target = Bukkit.getOfflinePlayer(pendingWarning);
        inventory.setItem(20, new ItemBuilder(Material.RED_CONCRETE)
                .name("&cClear latest warning?")
                .lore("&7Player: &f" + displayName(target), "&7This clears the player's latest warning.")
                .build());
        inventory.setItem(21, new ItemBuilder(Material.LIME_CONCRETE).name("&aConfirm").build());
        inventory.setItem(23, new ItemBuilder(Material.RED_CONCRETE).name("&cCancel").build());
    }

    private Material icon(Tab tab) {
        return switch (tab) {
            case BANS -> Material.IRON_SWORD;
            case MUTEs -> Material.PAPER;
            case WARNINGS -> Material.WRITABLE_BOOK;
            case KICKS -> Material.BARRIER;
        };
    }

    /**
     * Click messages take the name from the manager's lookup, while rendering uses the
     * OfflinePlayer overload.
     */
    private String displayName(UUID uuid) {
        return plugin.getPunishmentManager().displayName(uuid);
    }

    private static String displayName(OfflinePlayer target) {
        return target.getName() == null ? target.getUniqueId().toString() : target.getName();
    }

    private static String displayName(UUID uuid, PunishmentManager manager) {
        return manager.displayName(uuid);
    }

    private enum Tab { BANS, MUTEs, WARNINGS, KICKS }
}
