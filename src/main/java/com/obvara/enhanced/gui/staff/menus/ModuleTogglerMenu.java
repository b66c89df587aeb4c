/*
 * Shows a 54-slot staff grid where each tile flips one boolean module setting in the plugin
 * config. Each toggle definition pairs a slot, icon, label, config path and fallback value.
 * updateLive reads each path, using the fallback when the key is absent, and draws a green ON or
 * red OFF tile. onClick flips the matching path, saves the config, passes the new value to the
 * plugin's applyModuleToggle and redraws. The config is the only state, so tiles show what is
 * stored rather than a cached copy.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class ModuleTogglerMenu extends StaffTabMenu {
    private final EventsEnhanced plugin;
    /**
     * The menu is fixed at 54 slots (six rows), and the tile layout below relies on slots up to 53
     * existing.
     */
    public ModuleTogglerMenu(EventsEnhanced plugin, Player player){ super(player,54,"<dark_gray>Staff OS > Module Toggler"); this.plugin=plugin; }
    /**
     * Draws the frame first (the top and bottom rows plus some side slots), then places back and
     * close over the bottom-row filler at 45 and 53. updateLive runs last, so toggle tiles replace
     * any frame slot they share, such as slot 35.
     */
    @Override public void renderInitial(){ for(int i=0;i<=8;i++) inventory.setItem(i,ItemBuilder.filler()); for(int i=45;i<=53;i++) inventory.setItem(i,ItemBuilder.filler()); inventory.setItem(9,ItemBuilder.filler()); inventory.setItem(17,ItemBuilder.filler()); inventory.setItem(18,ItemBuilder.filler()); inventory.setItem(26,ItemBuilder.filler()); inventory.setItem(27,ItemBuilder.filler()); inventory.setItem(35,ItemBuilder.filler()); inventory.setItem(45,ItemBuilder.back()); inventory.setItem(53,ItemBuilder.close()); updateLive(); }
    /**
     * defaultValue counts as the current state whenever configPath is missing from the config. For
     * example, a fresh config shows Ground Cleaner as OFF and Hunt as ON.
     */
    private record Toggle(int slot, Material icon, String label, String configPath, boolean defaultValue) {}
    /**
     * Each slot appears only once in this array, so one click maps to one setting. A new toggle
     * needs a free slot that back (45) and close (53) do not use.
     */
    private final Toggle[] toggles = {
        new Toggle(10, Material.NETHER_STAR, "Hunt", "hunt.enabled", true),
        new Toggle(11, Material.GOLDEN_HELMET, "Crown", "crown.enabled", true),
        new Toggle(12, Material.DIAMOND_SWORD, "Combat", "combat.enabled", true),
        new Toggle(13, Material.END_CRYSTAL, "End Portal", "portal.enabled", true),
        new Toggle(14, Material.CHEST, "Item Limiter", "items.enabled", true),
        new Toggle(15, Material.HOPPER, "Ground Cleaner", "ground-cleaner.enabled", false),
        new Toggle(16, Material.PHANTOM_MEMBRANE, "Mob Disabler", "mob-disabler.enabled", false),
        new Toggle(19, Material.ITEM_FRAME, "Showcase", "showcase.enabled", true),
        new Toggle(20, Material.STRING, "/string command", "string.enabled", true),
        new Toggle(21, Material.ANVIL, "/anvil command", "anvil.enabled", true),
        new Toggle(22, Material.TNT, "Supply Drops", "supply-drops.enabled", true),
        new Toggle(23, Material.ENDER_EYE, "Pearl Stasis Prevention", "combat.pearl-stasis-prevention.enabled", false),
        new Toggle(24, Material.COMPASS, "Alt-Account Detection", "alt-detection.enabled", true),
        new Toggle(25, Material.OBSERVER, "Client Fingerprinting", "client-fingerprint.enabled", true),
        new Toggle(28, Material.BOOK, "Discord Bot", "discord.enabled", false),
        new Toggle(29, Material.WRITABLE_BOOK, "Discord Staff Panel", "discord.staff-control.enabled", false),
        new Toggle(30, Material.CHEST_MINECART, "Inventory Rollback (periodic snapshots)", "inventory-rollback.periodic-snapshots-enabled", true),
        new Toggle(31, Material.PLAYER_HEAD, "Death Review Recording", "death-review.enabled", true),
        new Toggle(32, Material.EMERALD, "Kits", "kits.enabled", true),
        new Toggle(33, Material.BEACON, "Website Control API", "web-control.enabled", true),
        new Toggle(34, Material.RED_BANNER, "Warps", "warp.enabled", false),
        new Toggle(35, Material.CLOCK, "Back (previous location)", "back.enabled", false),
        new Toggle(36, Material.GOLD_INGOT, "Economy", "economy.enabled", false),
        new Toggle(37, Material.PAPER, "Social (msg/mail/afk/nick)", "social.enabled", false),
        new Toggle(38, Material.GOLDEN_APPLE, "Player Utility (god/fly/heal/etc)", "utility.enabled", false),
        new Toggle(39, Material.SUNFLOWER, "World Control (time/weather/gamemode)", "world-control.enabled", false)
    };
    /**
     * Rebuilds every tile on each call. The lore shows the raw config path so staff can see which
     * key the tile edits.
     */
    @Override public void updateLive(){ for(Toggle t:toggles){ boolean on=plugin.getConfig().getBoolean(t.configPath(),t.defaultValue()); inventory.setItem(t.slot(),new ItemBuilder(t.icon()).name((on?"&a":"&c")+t.label()+": "+(on?"&aON":"&cOFF")).lore("&8"+t.configPath(),"&7Click to toggle.").build()); } }
    /**
     * Cancels first so items can never be taken out of the menu. Back and close sit in the bottom
     * row, below the toggles. A toggle
     * writes the inverted value, saves the config to disk, hands the new value to
     * applyModuleToggle, and then redraws. Only the first toggle that matches the slot is handled.
     */
    @Override public void onClick(InventoryClickEvent e){ e.setCancelled(true); int slot=e.getRawSlot(); if(slot==45){ new MainStaffMenu(plugin,player).open(); return; } if(slot==53){ player.closeInventory(); return; } for(Toggle t:toggles){ if(t.slot()!=slot) continue; boolean current=plugin.getConfig().getBoolean(t.configPath(),t.defaultValue()); plugin.getConfig().set(t.configPath(),!current); plugin.saveConfig(); plugin.applyModuleToggle(t.configPath(),!current); updateLive(); return; } }
}
