/*
 * Carries one punishment for a single target player from the button click to a stored record.
 * updateLive greys out the ban, mute and kick buttons using the PunishmentManager's active-ban and
 * active-mute lookups and the target's online state, and onClick checks the same conditions again
 * before acting. A chosen action goes through requestReason (chat input), sometimes after
 * requestCustomDuration (sign input), and then apply. apply stores the record, kicks or
 * broadcasts, messages the staff member and reopens a fresh copy of this menu. Timed actions carry
 * an absolute expiry in epoch milliseconds; untimed ones pass -1.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.PunishmentManager;
import com.obvara.enhanced.util.DurationParser;
import com.obvara.enhanced.util.ItemBuilder;
import com.obvara.enhanced.util.Msg;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Punishment action menu for the open {@link #target}. Reason is collected via chat input;
 * duration for a chosen preset is fixed, custom duration is entered via sign input.
 */
public class PunishMenu extends LiveGUI {

    /**
     * The player being punished, who may be offline, so kick-related code checks isOnline first.
     */
    private final OfflinePlayer target;

    // Preset duration buttons, keyed by inventory slot.
    private static final Map<Integer, String> TEMP_BAN_PRESETS = Map.of(
            19, "1h", 20, "1d", 21, "7d", 22, "30d");
    /**
     * Mute presets sit one row below the ban presets (slots 28-31 against 19-22); each value is a
     * duration string passed to DurationParser when clicked.
     */
    private static final Map<Integer, String> TEMP_MUTE_PRESETS = Map.of(
            28, "1h", 29, "1d", 30, "7d", 31, "30d");

    public PunishMenu(EventsEnhanced plugin, Player player, OfflinePlayer target) {
        // displayName is static, so it can be called in the super call before any field is set; it
        // shows the UUID string when the name is unknown.
        super(player, 54, "<dark_gray>Punish: " + displayName(target));
        this.target = target;
    }

    @Override
    public void renderInitial() {
        // Columns 0 and 8 of all six rows are fillers; back and close sit at 48 and 50 in the
        // bottom row.
        for (int row = 0; row < 6; row++) {
            inventory.setItem(row * 9, ItemBuilder.filler());
            inventory.setItem(row * 9 + 8, ItemBuilder.filler());
        }
        inventory.setItem(4, new ItemBuilder(Material.PLAYER_HEAD)
                .skull(target)
                .name("&f" + displayName(target))
                .lore("&7Choose an action below.", "&7Reasons are entered in chat.")
                .build());

        inventory.setItem(48, ItemBuilder.back());
        inventory.setItem(50, ItemBuilder.close());
        updateLive();
    }

    @Override
    public void updateLive() {
        PunishmentManager pm = plugin.getPunishmentManager();
        // Active state is read again on every refresh, so the buttons turn grey after a punishment
        // is applied and come back after one is cleared.
        boolean isBanned = pm.getActiveBan(target.getUniqueId()) != null;
        boolean isMuted = pm.getActiveMute(target.getUniqueId()) != null;

        // Each conditional button takes its material, title and lore from the same flag, so a
        // greyed button always says why it is unavailable.
        inventory.setItem(10, action(isBanned ? Material.GRAY_DYE : Material.IRON_SWORD, isBanned ? "&8Already banned" : "&cBan",
                isBanned ? "&7This player already has an active ban." : "&7Permanent ban; enter a reason in chat.").build());
        inventory.setItem(12, action(isMuted ? Material.GRAY_DYE : Material.PAPER, isMuted ? "&8Already muted" : "&eMute",
                isMuted ? "&7This player already has an active mute." : "&7Permanent mute; enter a reason in chat.").build());
        boolean online = target.isOnline();
        inventory.setItem(14, action(online ? Material.BARRIER : Material.GRAY_DYE, online ? "&4Kick" : "&8Kick unavailable",
                online ? "&7Kick this player; enter a reason in chat." : "&7The player is offline.").build());
        inventory.setItem(16, action(Material.WRITABLE_BOOK, "&6Warn", "&7Issue a warning; enter a reason in chat.").build());

        // Map.of has no fixed iteration order; that does not matter here because each preset is
        // placed at its own slot key.
        for (var e : TEMP_BAN_PRESETS.entrySet()) {
            inventory.setItem(e.getKey(), action(isBanned ? Material.GRAY_DYE : Material.CLOCK,
                    isBanned ? "&8Tempban unavailable" : "&cTempban &f" + e.getValue(),
                    isBanned ? "&7This player already has an active ban." : "&7Click to set a " + e.getValue() + " ban.").build());
        }
        for (var e : TEMP_MUTE_PRESETS.entrySet()) {
            inventory.setItem(e.getKey(), action(isMuted ? Material.GRAY_DYE : Material.CLOCK,
                    isMuted ? "&8Tempmute unavailable" : "&eTempmute &f" + e.getValue(),
                    isMuted ? "&7This player already has an active mute." : "&7Click to set a " + e.getValue() + " mute.").build());
        }

        // The custom duration buttons at 23 and 32 follow the same ban and mute flags as the
        // presets.
        inventory.setItem(23, action(isBanned ? Material.GRAY_DYE : Material.ANVIL,
                isBanned ? "&8Tempban unavailable" : "&cCustom Tempban", "&7Enter a duration such as 3d, 12h, or 30m.").build());
        inventory.setItem(32, action(isMuted ? Material.GRAY_DYE : Material.ANVIL,
                isMuted ? "&8Tempmute unavailable" : "&eCustom Tempmute", "&7Enter a duration such as 3d, 12h, or 30m.").build());
        // Clear is never greyed out and can be clicked whether or not any record exists.
        inventory.setItem(34, new ItemBuilder(Material.CHEST)
                .name("&bClear Punishments")
                .lore("&7Remove every punishment record for this player.", "&cUse with care.")
                .build());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Each condition below matches the one used to draw that button and is checked again
        // because the menu can show old state between refreshes; a click on a greyed button
        // matches nothing and does nothing.
        int slot = event.getRawSlot();
        PunishmentManager pm = plugin.getPunishmentManager();

        if (slot == 48) { new PlayerProfileMenu(plugin, player, target).open(); return; }
        if (slot == 50) { player.closeInventory(); return; }

        if (slot == 10 && pm.getActiveBan(target.getUniqueId()) == null) { requestReason(PunishmentManager.Type.BAN, -1L); return; }
        if (slot == 12 && pm.getActiveMute(target.getUniqueId()) == null) { requestReason(PunishmentManager.Type.MUTE, -1L); return; }
        if (slot == 14 && target.isOnline()) { requestReason(PunishmentManager.Type.KICK, -1L); return; }
        if (slot == 16) { requestReason(PunishmentManager.Type.WARN, -1L); return; }
        // The expiry is fixed at click time as now plus the preset length, before the reason is
        // typed, so time spent typing counts against the punishment.
        if (TEMP_BAN_PRESETS.containsKey(slot) && pm.getActiveBan(target.getUniqueId()) == null) { requestReason(PunishmentManager.Type.TEMPBAN, System.currentTimeMillis() + DurationParser.parseMillis(TEMP_BAN_PRESETS.get(slot))); return; }
        if (TEMP_MUTE_PRESETS.containsKey(slot) && pm.getActiveMute(target.getUniqueId()) == null) { requestReason(PunishmentManager.Type.TEMPMUTE, System.currentTimeMillis() + DurationParser.parseMillis(TEMP_MUTE_PRESETS.get(slot))); return; }

        if (slot == 23 && pm.getActiveBan(target.getUniqueId()) == null) { requestCustomDuration(PunishmentManager.Type.TEMPBAN); return; }
        if (slot == 32 && pm.getActiveMute(target.getUniqueId()) == null) { requestCustomDuration(PunishmentManager.Type.TEMPMUTE); return; }

        if (slot == 34) {
            // clear returns the number of records removed, which is reported to the staff member;
            // the refresh then turns greyed buttons active again.
            int cleared = pm.clear(target.getUniqueId(), null);
            Msg.send(player, plugin.prefix() + "&aCleared " + cleared + " punishment record(s) for &f" + displayName(target) + "&a.");
            updateLive();
        }
    }

    /**
     * Asks for a reason in chat. Typing cancel in any case aborts and reopens the menu, a blank
     * reply is stored as "No reason provided", and any other text is applied with the expiry the
     * caller computed.
     */
    private void requestReason(PunishmentManager.Type type, long expiresMs) {
        plugin.getChatInputManager().requestInput(player, plugin.prefix() + "&eEnter a reason for &f" + displayName(target) + "&e:", reason -> {
            if (reason.equalsIgnoreCase("cancel")) {
                Msg.send(player, plugin.prefix() + "&7Punishment cancelled.");
                new PunishMenu(plugin, player, target).open();
                return;
            }
            apply(type, reason.isBlank() ? "No reason provided" : reason, expiresMs);
        });
    }

    private void requestCustomDuration(PunishmentManager.Type type) {
        // A one-element array, because lambdas can only capture effectively final locals; it
        // records whether a valid duration was accepted.
        boolean[] inputHandled = {false};
        plugin.getTextSignInputManager().request(player, "Duration (e.g. 3d, 12h)", "", duration -> {
            long ms = DurationParser.parseMillis(duration);
            // A negative result from the parser counts as invalid; the flag stays false, so the
            // second callback still reopens this menu.
            if (ms < 0) {
                Msg.send(player, plugin.prefix() + "&cInvalid duration format.");
                return;
            }
            inputHandled[0] = true;
            // The relative length becomes an absolute epoch-millisecond expiry here, and the
            // reason prompt follows.
            requestReason(type, System.currentTimeMillis() + ms);
        }, () -> {
            // Reopens the menu only when no valid duration was accepted, so it does not open over
            // the chat prompt that a valid duration starts.
            if (!inputHandled[0]) new PunishMenu(plugin, player, target).open();
        });
    }

    private void apply(PunishmentManager.Type type, String reason, long expiresMs) {
        PunishmentManager pm = plugin.getPunishmentManager();
        // The record is stored first, so kickIfOnline can read its stored expiry for the kick
        // message.
        PunishmentManager.PunishmentRecord record = pm.add(target.getUniqueId(), type, reason, player, expiresMs);
        String bcastKey;
        String human;
        // Label for the broadcast {duration} placeholder: ban and mute say Permanent, kick and
        // warn say N/A, and the timed types format their absolute expiry.
        String duration = switch (type) {
            case BAN, MUTE -> "Permanent";
            case KICK, WARN -> "N/A";
            default -> DurationParser.format(expiresMs);
        };

        // Every case that returns normally assigns both human and bcastKey, and any other type
        // throws, so both are definitely assigned when they are used below.
        switch (type) {
            case BAN -> {
                human = "banned";
                bcastKey = "banned-broadcast";
                kickIfOnline(record, reason);
            }
            case TEMPBAN -> {
                human = "temp-banned";
                bcastKey = "tempbanned-broadcast";
                kickIfOnline(record, reason);
            }
            case MUTE -> {
                human = "muted";
                bcastKey = "muted-broadcast";
            }
            case TEMPMUTE -> {
                human = "temp-muted";
                // Temp mutes reuse the plain mute broadcast template and differ from a mute only
                // in the {duration} value.
                bcastKey = "muted-broadcast";
            }
            case KICK -> {
                human = "kicked";
                bcastKey = "kicked-broadcast";
                if (target.isOnline()) {
                    target.getPlayer().kickPlayer(Msg.c("&cYou were kicked.&7 Reason: &f" + reason));
                }
            }
            case WARN -> {
                human = "warned";
                bcastKey = "warned-broadcast";
                // autoEscalate is called after the warning is stored. When it returns a record and
                // the target is online, the target is kicked with the configured ban kick message,
                // filled with that record's reason and expiry.
                PunishmentManager.PunishmentRecord escalation = pm.autoEscalate(target.getUniqueId(), player);
                if (escalation != null && target.isOnline()) {
                    target.getPlayer().kickPlayer(PunishmentManager.render(
                            plugin.getConfig().getString("punishments.ban.kick-message",
                                    "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}"),
                            escalation.reason(), DurationParser.format(escalation.expires())));
                }
            }
            default -> throw new IllegalStateException("Unsupported punishment type: " + type);
        }

        // The broadcast and confirmation come after the type-specific action; opening a new
        // PunishMenu redraws the buttons for the new state.
        broadcast(bcastKey, reason, duration);
        Msg.send(player, plugin.prefix() + "&a" + displayName(target) + " has been " + human + ".");
        new PunishMenu(plugin, player, target).open();
    }

    /**
     * Used by both BAN and TEMPBAN; {expires} comes from the stored record, not from the expiry
     * the caller passed.
     */
    private void kickIfOnline(PunishmentManager.PunishmentRecord record, String reason) {
        if (!target.isOnline()) return;
        String msg = plugin.getConfig().getString("punishments.ban.kick-message",
                "&cYou are banned!&7 Reason: &f{reason}&7 Expires: &f{expires}");
        target.getPlayer().kickPlayer(PunishmentManager.render(msg, reason, DurationParser.format(record.expires())));
    }

    private void broadcast(String key, String reason, String duration) {
        // String.replace fills every occurrence of each placeholder in the template.
        String tpl = plugin.getConfig().getString("punishments.messages." + key, "");
        Msg.broadcast(tpl.replace("{target}", displayName(target))
                .replace("{actor}", player.getName())
                .replace("{reason}", reason)
                .replace("{duration}", duration));
    }

    /**
     * Returns the builder before build(), so callers finish it themselves.
     */
    private static ItemBuilder action(Material material, String name, String... lore) {
        return new ItemBuilder(material).name(name).lore(lore);
    }

    /**
     * getName can be null for a player whose name the server does not have, so the UUID string is
     * shown instead.
     */
    private static String displayName(OfflinePlayer p) {
        return p.getName() == null ? p.getUniqueId().toString() : p.getName();
    }
}
