/*
 * Mirrors an online target's inventory or ender chest into a 54-slot staff view and writes each
 * edit back to the target. renderInitial copies items in once and updateLive does nothing, so the
 * view does not follow later changes the target makes. onClick reproduces left, right and drop
 * behaviour on the copy, then writeSlot stores the resulting item into the matching target slot.
 * Cloning in both directions keeps the view's stacks separate from the target's.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** Live editable player inventory/enderchest page for online targets. */
public class PlayerInventoryMenu extends LiveGUI {
    private final OfflinePlayer target; private final boolean enderChest;
    public PlayerInventoryMenu(EventsEnhanced plugin, Player staff, OfflinePlayer target){ this(plugin,staff,target,false); }
    public PlayerInventoryMenu(EventsEnhanced plugin, Player staff, OfflinePlayer target, boolean enderChest){ super(staff,54,"<dark_gray>"+(enderChest?"Ender Chest: ":"Inventory: ")+(target.getName()==null?"Unknown":target.getName())); this.target=target; this.enderChest=enderChest; }
    /**
     * Main contents go to slots 9 to 44, covering the side filler in rows 1 to 4. Armor goes to 0
     * to 3 in the order getArmorContents returns it, and the off hand to 5; an ender chest fills 9
     * to 35. An offline target gets only the frame and a chat message.
     */
    @Override public void renderInitial(){ for(int r=0;r<6;r++){ inventory.setItem(r*9,ItemBuilder.filler()); inventory.setItem(r*9+8,ItemBuilder.filler()); } for(int i=0;i<9;i++) inventory.setItem(i,ItemBuilder.filler()); for(int i=45;i<54;i++) inventory.setItem(i,ItemBuilder.filler()); inventory.setItem(48,ItemBuilder.back()); inventory.setItem(50,ItemBuilder.close()); if(!target.isOnline()){ Msg.send(player,plugin.prefix()+"&c"+target.getName()+" is offline."); return; } Player p=target.getPlayer(); if(enderChest){ for(int i=0;i<27;i++) inventory.setItem(9+i,cloneItem(p.getEnderChest().getItem(i))); } else { ItemStack[] main=p.getInventory().getContents(); for(int i=0;i<36;i++) inventory.setItem(9+i,cloneItem(main[i])); ItemStack[] armor=p.getInventory().getArmorContents(); for(int i=0;i<4;i++) inventory.setItem(i,cloneItem(armor[i])); inventory.setItem(5,cloneItem(p.getInventory().getItemInOffHand())); } }
    @Override public void updateLive(){}
    /**
     * Right-click on an empty cursor takes half the stack rounded up, so a stack of 5 gives 3 and
     * leaves 2. Right-click with a cursor on an empty slot places one item. A drop key removes one
     * item, or the whole stack with control, and drops it at the target's location. Anything else
     * swaps the slot and the cursor.
     */
    @Override public void onClick(InventoryClickEvent e){ int slot=e.getRawSlot(); if(slot==48){ new PlayerProfileMenu(plugin,player,target).open(); return; } if(slot==50){ player.closeInventory(); return; } if(!isStorageSlot(slot) || !target.isOnline()) return; ClickType c=e.getClick(); boolean right=c==ClickType.RIGHT||c==ClickType.SHIFT_RIGHT; boolean left=c==ClickType.LEFT||c==ClickType.SHIFT_LEFT; boolean drop=c==ClickType.DROP||c==ClickType.CONTROL_DROP; if(!left&&!right&&!drop) return; ItemStack clicked=cloneItem(inventory.getItem(slot)); ItemStack cursor=cloneItem(e.getCursor()); if(drop){ if(clicked==null) return; int amount=c==ClickType.CONTROL_DROP?clicked.getAmount():1; ItemStack dropped=clicked.clone(); dropped.setAmount(amount); clicked.setAmount(clicked.getAmount()-amount); inventory.setItem(slot,clicked.getAmount()<=0?null:clicked); Player p=target.getPlayer(); if(p!=null) p.getWorld().dropItemNaturally(p.getLocation(),dropped); } else if(right && clicked!=null && clicked.getAmount()>1 && (cursor==null||cursor.getType()==Material.AIR)){ ItemStack picked=clicked.clone(); picked.setAmount((clicked.getAmount()+1)/2); clicked.setAmount(clicked.getAmount()-picked.getAmount()); inventory.setItem(slot,clicked.getAmount()<=0?null:clicked); e.setCursor(picked); } else if(right && cursor!=null && cursor.getType()!=Material.AIR && (clicked==null||clicked.getType()==Material.AIR)){ ItemStack place=cursor.clone(); place.setAmount(1); inventory.setItem(slot,place); cursor.setAmount(cursor.getAmount()-1); e.setCursor(cursor.getAmount()<=0?null:cursor); } else { inventory.setItem(slot,cursor); e.setCursor(clicked); } writeSlot(slot,inventory.getItem(slot)); }
  private boolean isStorageSlot(int slot){ return enderChest ? slot>=9&&slot<36 : (slot>=9&&slot<45) || (slot>=0&&slot<=3) || slot==5; }
    /**
     * Maps view slots back to storage: view slot 9 is index 0 of the inventory or ender chest,
     * slots 0 to 3 are armor array positions, and slot 5 is the off hand. The armor array is read,
     * changed at one position and written back whole.
     */
    private void writeSlot(int slot, ItemStack item){ Player p=target.getPlayer(); ItemStack copy=cloneItem(item); if(enderChest) p.getEnderChest().setItem(slot-9,copy); else if(slot>=9&&slot<45) p.getInventory().setItem(slot-9,copy); else if(slot>=0&&slot<=3){ ItemStack[] armor=p.getInventory().getArmorContents(); armor[slot]=copy; p.getInventory().setArmorContents(armor);} else if(slot==5) p.getInventory().setItemInOffHand(copy);}    
    /**
     * Both null and AIR become null, so empty slots compare the same way everywhere in this class.
     */
    private static ItemStack cloneItem(ItemStack item){ return item==null||item.getType()==Material.AIR?null:item.clone(); }
}
