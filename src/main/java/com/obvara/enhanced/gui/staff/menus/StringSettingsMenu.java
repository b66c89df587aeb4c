/*
 * Edits the "string.*" config keys: an on/off switch, a cooldown in seconds and the fill amount
 * per empty slot. Back, close and save clicks act and return at once. Shift-clicks on the two
 * numbers open sign input for an exact value. Other clicks toggle or step a value through fixed
 * presets, then save the config and redraw.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.StaffTabMenu;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class StringSettingsMenu extends StaffTabMenu {
	private final EventsEnhanced plugin;
	public StringSettingsMenu(EventsEnhanced plugin, Player player) { super(player, 27, "<dark_gray>Staff OS > /string Settings"); this.plugin = plugin; }
	/**
	 * The fixed buttons are placed once and then the live slots are filled.
	 */
	@Override public void renderInitial() {
		inventory.setItem(18, ItemBuilder.back());
		inventory.setItem(22, new ItemBuilder(Material.EMERALD).name("&a&lSave & Apply").lore("&7Writes /string settings to config.yml.").build());
		inventory.setItem(26, ItemBuilder.close());
		updateLive();
	}
	@Override public void updateLive() {
		// The defaults here (true, 60, 64) match the ones used in onClick and requestNumber.
		boolean enabled = plugin.getConfig().getBoolean("string.enabled", true);
		inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE).name("&f/string: " + (enabled ? "&aENABLED" : "&cDISABLED")).lore("&7Left-click to toggle.").build());
		inventory.setItem(12, new ItemBuilder(Material.CLOCK).name("&eCooldown: &f" + plugin.getConfig().getInt("string.cooldown-seconds", 60) + "s").lore("&7Left-click to cycle.", "&8Shift-click: type exact value").build());
		inventory.setItem(14, new ItemBuilder(Material.STRING).name("&eFill Amount: &f" + plugin.getConfig().getInt("string.fill-amount", 64)).lore("&7String per empty slot.", "&8Shift-click: type exact value").build());
	}
	@Override public void onClick(InventoryClickEvent event) {
		event.setCancelled(true); int slot = event.getRawSlot();
		// Navigation and save return early, so they skip the save and redraw at the end.
		if (slot == 18) { new MainStaffMenu(plugin, player).open(); return; }
		if (slot == 26) { player.closeInventory(); return; }
		if (slot == 22) { plugin.saveConfig(); Msg.send(player, plugin.prefix() + "&aString settings saved."); return; }
		// The shift checks come before the plain slot checks below, which would otherwise cycle
		// the value.
		if (event.isShiftClick() && slot == 12) { requestNumber("Cooldown seconds", "string.cooldown-seconds", 60); return; }
		if (event.isShiftClick() && slot == 14) { requestNumber("Fill amount per slot", "string.fill-amount", 64); return; }
		// For example, a cooldown of 60 steps to 120, 600 wraps to 0, and a typed 45 is not a
		// preset so it becomes 0. A fill amount of 64 wraps to 16.
		if (slot == 10) plugin.getConfig().set("string.enabled", !plugin.getConfig().getBoolean("string.enabled", true));
		else if (slot == 12) plugin.getConfig().set("string.cooldown-seconds", nextPreset(new int[]{0, 15, 30, 60, 120, 300, 600}, plugin.getConfig().getInt("string.cooldown-seconds", 60)));
		else if (slot == 14) plugin.getConfig().set("string.fill-amount", nextPreset(new int[]{16, 32, 64}, plugin.getConfig().getInt("string.fill-amount", 64)));
		plugin.saveConfig(); updateLive();
	}
	/**
	 * The prompt starts at the current value or the fallback. A typed value is written to the
	 * path, saved and redrawn, while the other callback reopens a fresh menu.
	 */
	private void requestNumber(String label, String path, int fallback) {
		plugin.getSignInputManager().requestNumberInput(player, label, plugin.getConfig().getInt(path, fallback), value -> { plugin.getConfig().set(path, value); plugin.saveConfig(); updateLive(); }, () -> new StringSettingsMenu(plugin, player).open());
	}
	/**
	 * Returns the preset after current, or the first preset when current is the last one or is not
	 * in the list.
	 */
	private int nextPreset(int[] values, int current) { for (int i = 0; i < values.length - 1; i++) if (values[i] == current) return values[i + 1]; return values[0]; }
}
