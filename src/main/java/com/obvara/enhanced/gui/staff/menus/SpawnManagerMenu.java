/*
 * Shows and edits the spawn settings kept under "spawn.*" in the plugin config, along with the
 * spawn location held by the spawn manager. renderInitial places the fixed buttons once and then
 * calls updateLive, which redraws every setting slot from current values. Most clicks change the
 * config, save it and redraw. A shift-click on the delay slot instead hands off to sign input, and
 * that input redraws this menu after a value is stored.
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

public class SpawnManagerMenu extends StaffTabMenu {

	private final EventsEnhanced plugin;

	/**
	 * Left-clicks on the delay slot step through these values in seconds. For example, 3 goes to 5
	 * and 10 wraps back to 0.
	 */
	private static final int[] DELAY_PRESETS = {0, 1, 2, 3, 5, 8, 10};

	public SpawnManagerMenu(EventsEnhanced plugin, Player player) {
		super(player, 27, "<dark_gray>Staff OS > Spawn Settings");
		this.plugin = plugin;
	}

	@Override
	public void renderInitial() {
		// Slots 18, 22 and 26 are drawn once here and match the back, save and close cases in
		// onClick.
		inventory.setItem(18, ItemBuilder.back());
		inventory.setItem(22, new ItemBuilder(Material.EMERALD)
				.name("&a&lSave & Apply")
				.lore("&7Writes spawn settings to config.yml.")
				.build());
		inventory.setItem(26, ItemBuilder.close());
		updateLive();
	}

	@Override
	public void updateLive() {
		// These defaults are used when a key is missing. onClick reads with the same defaults, so
		// what is shown and what gets toggled agree.
		boolean enabled = plugin.getConfig().getBoolean("spawn.enabled", true);
		long delay = plugin.getConfig().getLong("spawn.teleport-delay-seconds", 3);
		boolean cancelMove = plugin.getConfig().getBoolean("spawn.cancel-on-move", true);

		// A null location shows the "not set" line, and a location with no world shows "?". The
		// lore is built as one string and split on "\n" at slot 12 into separate lore lines.
		Location spawn = plugin.getSpawnManager().getSpawnLocation();
		String spawnLore = spawn == null ? "&cNot set \u2014 run /setspawn in-game"
				: "&7World: &e" + (spawn.getWorld() != null ? spawn.getWorld().getName() : "?")
				+ "\n&7X: &e" + spawn.getBlockX()
				+ " &7Y: &e" + spawn.getBlockY()
				+ " &7Z: &e" + spawn.getBlockZ();

		// Module toggle — slot 10
		inventory.setItem(10, new ItemBuilder(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
				.name("&fSpawn Module: " + (enabled ? "&aENABLED" : "&cDISABLED"))
				.lore("&7Left-click to toggle.")
				.build());

		// Current spawn display — slot 12
		inventory.setItem(12, new ItemBuilder(Material.RED_BED)
				.name("&eSpawn Location")
				.lore(spawnLore.split("\n"))
				.build());

		// Set spawn here — slot 13
		inventory.setItem(13, new ItemBuilder(Material.NETHER_STAR)
				.name("&6&lSet Spawn Here")
				.lore("&7Teleports the spawn point to",
						"&7your current location.",
						"&eLeft-click to confirm.")
				.build());

		// Teleport delay — slot 15
		inventory.setItem(15, new ItemBuilder(Material.FEATHER)
				.name("&eTeleport Delay: &f" + delay + "s")
				.lore("&7Warm-up time before teleport.",
						"&7Left-click to cycle.",
						"&8Shift-click: type an exact value")
				.build());

		// Cancel-on-move toggle — slot 16
		inventory.setItem(16, new ItemBuilder(cancelMove ? Material.GREEN_DYE : Material.RED_DYE)
				.name("&fCancel on Move: " + (cancelMove ? "&aON" : "&cOFF"))
				.lore("&7Moving during delay cancels the teleport.",
						"&7Left-click to toggle.")
				.build());
	}

	@Override
	public void onClick(InventoryClickEvent event) {
		// Raw slots 0 to 26 are this menu. Clicks in the player's own inventory give higher
		// numbers and fall through to the default case.
		event.setCancelled(true);
		int slot = event.getRawSlot();

		// This is checked before the switch so a shift-click asks for an exact value instead of
		// cycling. The early return skips the save and redraw at the end.
		if (event.isShiftClick() && slot == 15) {
			int current = (int) plugin.getConfig().getLong("spawn.teleport-delay-seconds", 3);
			// The first callback stores the typed value, saves and redraws this instance. The
			// other callback builds and opens a fresh menu instead.
			plugin.getSignInputManager().requestNumberInput(player, "Teleport delay", current,
					value -> {
						plugin.getConfig().set("spawn.teleport-delay-seconds", value);
						plugin.saveConfig();
						updateLive();
					},
					() -> new SpawnManagerMenu(plugin, player).open());
			return;
		}

		switch (slot) {
			// A missing key reads as true, so the first click writes false.
			case 10 -> plugin.getConfig().set("spawn.enabled", !plugin.getConfig().getBoolean("spawn.enabled", true));
			case 13 -> {
				// setSpawn returns an error message to show, or null when the spawn was set.
				String err = plugin.getSpawnManager().setSpawn(player);
				if (err != null) Msg.send(player, plugin.prefix() + err);
				else Msg.send(player, plugin.prefix() + "&aSpawn set to your current location!");
			}
			case 15 -> plugin.getConfig().set("spawn.teleport-delay-seconds",
					nextPreset(DELAY_PRESETS, (int) plugin.getConfig().getLong("spawn.teleport-delay-seconds", 3)));
			case 16 -> plugin.getConfig().set("spawn.cancel-on-move",
					!plugin.getConfig().getBoolean("spawn.cancel-on-move", true));
			case 18 -> new MainStaffMenu(plugin, player).open();
			case 22 -> {
				plugin.saveConfig();
				Msg.send(player, plugin.prefix() + "&aSpawn settings saved!");
			}
			case 26 -> player.closeInventory();
			default -> {}
		}

		// This runs after every click that reaches the switch, including empty slots, so a change
		// is written to disk and shown at once.
		plugin.saveConfig();
		updateLive();
	}

	// Returns the preset following current, or the first preset if current is last or not found.
	private int nextPreset(int[] presets, int current) {
		for (int i = 0; i < presets.length - 1; i++) {
			if (presets[i] == current) return presets[i + 1];
		}
		return presets[0];
	}
}
