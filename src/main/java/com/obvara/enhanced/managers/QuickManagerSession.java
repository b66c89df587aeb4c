/*
 * Puts a staff member into spectator mode attached to a target player and fills hotbar slots 0-8
 * with tagged tool items. On exit the saved game mode, location and hotbar are restored. start
 * saves this state in a per-staff Session. handleInteract reads the tool tag of the item in hand
 * and then toggles freeze, shows status, opens the punish or profile menu, or exits. onQuit ends
 * sessions both for a staff member who leaves and for everyone watching a target who leaves.
 * Sessions are kept only in memory, in a plain HashMap.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.menus.PlayerProfileMenu;
import com.obvara.enhanced.gui.staff.menus.PunishMenu;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Temporary staff spectator workflow. Entering stores the full 0-8 hotbar and returns it on exit.
 */
public final class QuickManagerSession {
    /**
     * These values are stored on the tool items under actionKey and matched by the switch in
     * handleInteract.
     */
    private static final String FREEZE = "freeze", CHECK = "check", PUNISH = "punish", PROFILE = "profile", EXIT = "exit";

    private final EventsEnhanced plugin;
    private final NamespacedKey actionKey;
    /**
     * Keyed by staff UUID, so each staff member has at most one session.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    public QuickManagerSession(EventsEnhanced plugin) {
        this.plugin = plugin;
        this.actionKey = new NamespacedKey(plugin, "quick-manager-action");
    }

    public boolean isActive(Player staff) { return sessions.containsKey(staff.getUniqueId()); }

    public void start(Player staff, Player target) {
        // A staff member cannot target themselves; such a call does nothing.
        if (staff.equals(target)) return;
        // Any earlier session is ended silently first, so the hotbar saved next is the real one
        // and not the previous session's tools.
        exit(staff, false);
        // Only slots 0-8 are copied. The location is cloned so later movement cannot change the
        // saved value.
        Session session = new Session(target.getUniqueId(), staff.getGameMode(), staff.getLocation().clone(), Arrays.copyOfRange(staff.getInventory().getContents(), 0, 9));
        sessions.put(staff.getUniqueId(), session);
        // All nine slots are cleared, so slots 4-7 stay empty while the session runs.
        for (int i = 0; i < 9; i++) staff.getInventory().setItem(i, null);
        staff.getInventory().setItem(0, action(Material.PACKED_ICE, FREEZE, "Freeze / Unfreeze"));
        staff.getInventory().setItem(1, action(Material.COMPASS, CHECK, "Target Status"));
        staff.getInventory().setItem(2, action(Material.ANVIL, PUNISH, "Punish Target"));
        staff.getInventory().setItem(3, action(Material.PLAYER_HEAD, PROFILE, "Open Full Profile"));
        staff.getInventory().setItem(8, action(Material.BARRIER, EXIT, "Exit Quick Manager"));
        staff.setGameMode(GameMode.SPECTATOR);
        // The teleport is requested through SchedulerBridge before the spectator target is set.
        SchedulerBridge.teleportAsync(staff, target.getLocation());
        staff.setSpectatorTarget(target);
        Msg.send(staff, plugin.prefix() + "&dQuick Manager active for &f" + target.getName() + "&d.");
    }

    public void exit(Player staff) { exit(staff, true); }

    private void exit(Player staff, boolean notify) {
        // The session is removed first, so a second exit call finds nothing and returns.
        Session session = sessions.remove(staff.getUniqueId());
        if (session == null) return;
        staff.setSpectatorTarget(null);
        staff.setGameMode(session.gameMode());
        SchedulerBridge.teleportAsync(staff, session.location())
            .thenRun(() -> { if (notify) Msg.send(staff, plugin.prefix() + "&aQuick Manager ended. Your hotbar and location were restored."); });
        // The hotbar is restored at once, without waiting for the teleport.
        for (int i = 0; i < 9; i++) staff.getInventory().setItem(i, session.hotbar()[i]);
    }

    public void onQuit(Player player) {
        exit(player, false);
        UUID target = player.getUniqueId();
        // A copy of the map is iterated because exit removes entries from sessions.
        for (Map.Entry<UUID, Session> entry : new HashMap<>(sessions).entrySet()) {
            if (entry.getValue().target().equals(target)) {
                Player staff = Bukkit.getPlayer(entry.getKey());
                if (staff != null) {
                    exit(staff, true);
                } else {
                    // A staff member who is offline cannot be restored, so their session is simply
                    // dropped.
                    sessions.remove(entry.getKey());
                }
            }
        }
    }

    public void handleInteract(PlayerInteractEvent event) {
        Player staff = event.getPlayer();
        // Off-hand events are ignored, so one click triggers a tool only once.
        Session session = sessions.get(staff.getUniqueId()); if (session == null || event.getHand() != EquipmentSlot.HAND) return;
        ItemStack item = event.getItem(); if (item == null || !item.hasItemMeta()) return;
        String action = item.getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        if (action == null) return;
        // Cancelling the event stops the tool item's normal use.
        event.setCancelled(true);
        Player target = Bukkit.getPlayer(session.target());
        // If the target is offline, the session ends with a full restore.
        if (target == null) { Msg.send(staff, plugin.prefix() + "&cThe target is no longer online."); exit(staff); return; }
        switch (action) {
            case FREEZE -> { if (plugin.getFreezeManager().isFrozen(target)) plugin.getFreezeManager().unfreeze(target, staff); else plugin.getFreezeManager().freeze(target, staff);
                // The slot 0 tool is rebuilt to match the new state: PACKED_ICE with "Unfreeze
                // Target" when frozen, and ICE with "Freeze Target" when not.
                staff.getInventory().setItem(0, action(plugin.getFreezeManager().isFrozen(target) ? Material.PACKED_ICE : Material.ICE, FREEZE, plugin.getFreezeManager().isFrozen(target) ? "Unfreeze Target" : "Freeze Target")); }
            case CHECK -> Msg.send(staff, plugin.prefix() + "&eTarget: &f" + target.getName() + "&7 | Frozen: " + (plugin.getFreezeManager().isFrozen(target) ? "&cYES" : "&aNO") + "&7 | Vanished: " + (plugin.getVanishManager().isVanished(target) ? "&cYES" : "&aNO"));
            case PUNISH -> new PunishMenu(plugin, staff, target).open();
            case PROFILE -> new PlayerProfileMenu(plugin, staff, target).open();
            case EXIT -> exit(staff);
        }
    }

    private ItemStack action(Material material, String action, String label) {
        ItemStack item = new ItemStack(material); ItemMeta meta = item.getItemMeta(); Msg.setDisplayName(meta, Msg.component("&e" + label));
        Msg.setLore(meta, List.of(Component.text("Quick Manager tool")));
        // The tag on the item is what marks it as a tool; handleInteract ignores items that lack
        // it.
        meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action); item.setItemMeta(meta); return item;
    }
    /**
     * hotbar holds nine entries, with null for empty slots.
     */
    private record Session(UUID target, GameMode gameMode, Location location, ItemStack[] hotbar) {}
}
