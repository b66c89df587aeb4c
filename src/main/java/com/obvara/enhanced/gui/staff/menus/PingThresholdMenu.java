/*
 * Edits the tab list's ping colour thresholds, a config list of maps that each hold a max ping and
 * a colour code. The first 36 entries are drawn as tiles. Clicks add a default entry, delete one
 * with shift-click, or ask for a new max through sign number input. Every change is saved and
 * pushed to the tab manager.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class PingThresholdMenu extends LiveGUI {
    private final EventsEnhanced plugin;
    public PingThresholdMenu(EventsEnhanced plugin, Player player) { super(player,54,"<dark_gray>Tab > Ping Thresholds"); this.plugin=plugin; }
    @Override public void renderInitial(){ inventory.setItem(45,new ItemBuilder(Material.ARROW).name("&c&lBack").build()); inventory.setItem(49,new ItemBuilder(Material.EMERALD).name("&a&lAdd Threshold").lore("&7Creates a new threshold","&7with a sensible default color.").build()); inventory.setItem(53,ItemBuilder.close()); updateLive();}
    @SuppressWarnings("unchecked")
    @Override public void updateLive(){ List<Map<?,?>> list=plugin.getConfig().getMapList("tab.colors.ping"); for(int i=0;i<36;i++){ if(i>=list.size()){inventory.setItem(i,ItemBuilder.filler());continue;} Map<Object,Object> m=(Map<Object,Object>)list.get(i); inventory.setItem(i,new ItemBuilder(Material.REDSTONE).name("&eMax ping: &f"+m.get("max")).lore("&7Color: "+m.get("color"),"&7Click to edit max ping.","&8Shift-click to delete.").build());}}
    /**
     * Clicked tile slots equal list indexes, so slot 3 edits the fourth entry. A delete that
     * empties the list adds a max 999999 entry so one threshold always remains. The stored max
     * must parse as an int before editing can start.
     */
    @SuppressWarnings("unchecked")
    @Override public void onClick(InventoryClickEvent e){ int slot=e.getRawSlot(); if(slot==45){new TabManagerMenu(plugin,player).open();return;} if(slot==53){player.closeInventory();return;} List<Map<?,?>> list=new ArrayList<>(plugin.getConfig().getMapList("tab.colors.ping")); if(slot==49){Map<String,Object> m=new LinkedHashMap<>(); m.put("max",250); m.put("color","&c"); list.add(m); save(list); updateLive(); return;} if(slot<0||slot>=list.size())return; if(e.isShiftClick()){list.remove(slot); if(list.isEmpty()){Map<String,Object>def=new LinkedHashMap<>(); def.put("max",999999); def.put("color","&c"); list.add(def);} save(list); updateLive(); return;} int cur=Integer.parseInt(String.valueOf(list.get(slot).get("max"))); plugin.getSignInputManager().requestNumberInput(player,"Max ping",cur,v->{((Map<Object,Object>)list.get(slot)).put("max",v); save(list);},()->new PingThresholdMenu(plugin,player).open()); }
    /**
     * Saves to disk, then has the tab manager update all players so the new colours take effect.
     */
    private void save(List<Map<?,?>> list){plugin.getConfig().set("tab.colors.ping",list); plugin.saveConfig(); plugin.getTabManager().updateAllPlayers();}
}
