/*
 * Lists open reports 45 per page in the top five rows of a 54-slot staff tab, with navigation,
 * refresh, back and close in the bottom row and a page indicator in slot 49. The reports field and
 * the page counter are shared between updateLive and onClick. Each redraw re-fetches the open
 * reports, and clicks index into that fetched list with page * 45 + slot. Left-click resolves a
 * report and right-click dismisses it through the report manager; the page is then pulled back if
 * needed and the view is redrawn.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.managers.ReportManager;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ReportsMenu extends StaffTabMenu {

    private final EventsEnhanced plugin;
    /**
     * Zero-based page index; page p covers list indices p*45 through p*45+44.
     */
    private int page = 0;
    /**
     * Set by each updateLive and read by onClick for its bounds checks; renderInitial calls
     * updateLive so the list is set before the first click is handled.
     */
    private List<ReportManager.Report> reports;

    public ReportsMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "<dark_gray>Staff OS > Reports");
        this.plugin = plugin;
    }

    @Override
    public void renderInitial() {
        inventory.setItem(45, ItemBuilder.back());
        inventory.setItem(46, new ItemBuilder(Material.ARROW).name("&c&lPrevious Page").build());
        inventory.setItem(47, new ItemBuilder(Material.COMPASS).name("&eRefresh Reports")
            .lore("&7Click to reload the reports list.").build());
        inventory.setItem(52, new ItemBuilder(Material.ARROW).name("&a&lNext Page").build());
        inventory.setItem(53, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        reports = plugin.getReportManager().getOpenReports();
        // The 45 report slots are cleared first so that a short last page does not keep items from
        // a fuller page drawn before it.
        for (int i = 0; i < 45; i++) inventory.setItem(i, null);

        // Example: page 2 with 100 open reports starts at index 90 and shows 10 entries, leaving
        // slots 10 to 44 empty.
        int start = page * 45, open = reports.size();
        for (int i = 0; i < 45; i++) {
            int idx = start + i;
            if (idx >= open) break;
            ReportManager.Report r = reports.get(idx);
            inventory.setItem(i, new ItemBuilder(Material.PAPER)
                .name("&c[REPORT] &f" + r.target)
                .lore("&7Reporter: &e" + r.reporter,
                      "&7Reason: &f" + r.reason,
                      "&7At: &8" + r.timestamp, "",
                      "&aLeft-click: Resolve (close)",
                      "&cRight-click: Dismiss (delete)")
                .build());
        }
        // The page number is shown one-based, and the count is the total of open reports across
        // all pages, not just this page.
        inventory.setItem(49, new ItemBuilder(Material.MAP)
            .name("&7Page &e" + (page+1) + " &7\u2014 &e" + open + " &7open reports").build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        int slot = event.getRawSlot();
        switch (slot) {
            case 45 -> new MainStaffMenu(plugin, player).open();
            case 46 -> { if (page > 0) { page--; updateLive(); } }
            case 47 -> updateLive(); // refresh
            // Moves forward only when the next page would hold at least one report: on page 1 with
            // 90 reports, (1+1)*45 = 90 is not below 90, so nothing happens.
            case 52 -> { if ((page + 1) * 45 < reports.size()) { page++; updateLive(); } }
            case 53 -> player.closeInventory();
            default -> {
                if (slot >= 0 && slot < 45) {
                    // Same mapping as updateLive, so the clicked slot resolves to the report drawn
                    // there.
                    int idx = page * 45 + slot;
                    if (idx < reports.size()) {
                        ReportManager.Report r = reports.get(idx);
                        if (event.isRightClick()) {
                            plugin.getReportManager().dismiss(r.id);
                            Msg.send(player, plugin.prefix() + "&7Report dismissed.");
                        } else {
                            plugin.getReportManager().resolve(r.id);
                            Msg.send(player, plugin.prefix() + "&aReport resolved.");
                        }
                        // The check uses the list size from before the removal. Example: on page 1
                        // with 46 reports, removing the only entry there gives 1*45 >= 45, so the
                        // view returns to page 0 instead of showing an empty page.
                        if (page > 0 && page * 45 >= reports.size() - 1) page--;
                        // The redraw re-fetches open reports, so the resolved or dismissed report
                        // drops out of the list.
                        updateLive();
                    }
                }
            }
        }
    }
}
