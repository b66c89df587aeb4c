/*
 * Builds a three-row personal settings page for the viewing staff member. It links to staff
 * controls and shows an on/off tile for their quick manager, whose state lives in the staff mode
 * manager rather than the config.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class MyStaffSettingsMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    public MyStaffSettingsMenu(EventsEnhanced plugin, Player player){ super(player,27,"<dark_gray>Staff OS > My Staff Settings"); this.plugin=plugin; }
    /**
     * Back and close replace the bottom-row filler at 18 and 26, and updateLive then draws the two
     * option tiles.
     */
    @Override public void renderInitial(){ for(int i=0;i<=8;i++) inventory.setItem(i,ItemBuilder.filler()); for(int i=18;i<=26;i++) inventory.setItem(i,ItemBuilder.filler()); inventory.setItem(18,ItemBuilder.back()); inventory.setItem(26,ItemBuilder.close()); updateLive(); }
    @Override public void updateLive(){
        boolean quickManagerEnabled = plugin.getStaffModeManager().isQuickManagerEnabled(player);
        inventory.setItem(10,new ItemBuilder(Material.BLAZE_ROD).name("&dStaff Controls").lore("&7Your vanish, fly, and prefix preferences.","&7Click to open.").build());
        inventory.setItem(11,new ItemBuilder(quickManagerEnabled?Material.LIME_DYE:Material.GRAY_DYE).name("&eQuick Manager: "+(quickManagerEnabled?"&aON":"&cOFF")).lore("&7Personal hotbar shortcut set.","&eClick &7to toggle.").build());
    }
    /**
     * Toggling reads the current quick manager state, stores its inverse, then redraws so the dye
     * colour and ON/OFF text match. Any other slot does nothing.
     */
    @Override public void onClick(InventoryClickEvent e){ e.setCancelled(true); switch(e.getRawSlot()){ case 10 -> new StaffControlsMenu(plugin,player).open(); case 11 -> { plugin.getStaffModeManager().setQuickManagerEnabled(player,!plugin.getStaffModeManager().isQuickManagerEnabled(player)); updateLive(); } case 18 -> new MainStaffMenu(plugin,player).open(); case 26 -> player.closeInventory(); default -> {} } }
}
