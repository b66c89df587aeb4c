/*
 * Staff menu that edits one rank's fields in a 27-slot inventory: updateLive rereads the rank from
 * RankManager and redraws each value button plus a preview, and onClick maps each slot to a
 * change. Text fields and shift-clicked colors go through the book input manager, and a
 * shift-clicked weight goes through the sign input manager; each prompt gets a callback that opens
 * a fresh editor for the same rank. Plain clicks on colors, weight and the access toggles write
 * straight through RankManager.set and then redraw. Slot 18 returns to the rank list and slot 26
 * closes.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.managers.RankManager;
import com.obvara.enhanced.util.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class RankEditMenu extends LiveGUI {
    /**
     * Cycle order for the Name Color and Suffix Color buttons: a plain click moves to the entry
     * after the current one, and next() wraps the last entry back to the first.
     */
    private static final String[] COLORS = {"&a","&b","&e","&6","&c","&d","&f","&7","&2","&4","&1","&3","&5","&9","&0","&8","&#ff0000","&#00ff00","&#0000ff","&#ffff00","&#ff00ff","&#00ffff","&#ff6a00","&#a020f0"};
    /**
     * rankId is the key passed to RankManager on every redraw and click, so the menu holds no Rank
     * copy between them.
     */
    private final EventsEnhanced plugin; private final String rankId;

    public RankEditMenu(EventsEnhanced plugin, Player player, String rankId) {
        super(player, 27, "<dark_gray>Tab > Edit Rank: " + rankId); this.plugin = plugin; this.rankId = rankId;
    }
    /**
     * Back and close are drawn once here; updateLive owns every other drawn slot.
     */
    @Override public void renderInitial() {
        inventory.setItem(18, ItemBuilder.back()); inventory.setItem(26, ItemBuilder.close());
        updateLive();
    }
    /**
     * Reads the rank afresh on each call, so after any set() the buttons show the stored values.
     * The preview in slot 16 joins prefix, display name, suffix color and suffix for the label,
     * and puts the name color in front of a sample name for the tab-list line.
     */
    @Override public void updateLive() {
        RankManager.Rank rank = plugin.getRankManager().getRank(rankId);
        inventory.setItem(10, text(Material.PAPER, "Display Name", "display-name", rank.displayName()).build());
        inventory.setItem(11, text(Material.NAME_TAG, "Prefix", "prefix", rank.prefix()).build());
        inventory.setItem(12, text(Material.NAME_TAG, "Suffix", "suffix", rank.suffix())
                .lore("&7Click to edit.", "&8Shift-click: type a new value.",
                        "&8Tip: don't include a color code here — use",
                        "&8the Suffix Color button instead.").build());
        // Two separate color slots: a name color that paints the player's actual
        // name, and a suffix color that paints just the suffix text.
        inventory.setItem(13, new ItemBuilder(Material.LEATHER_CHESTPLATE)
                .name("&eName Color: " + rank.nameColor())
                .lore("&7Colors the player's actual name.", "&7Click to cycle.",
                        "&8Shift-click: type a hex color (e.g. &#ff6a00).").build());
        inventory.setItem(14, new ItemBuilder(Material.LEATHER_LEGGINGS)
                .name("&eSuffix Color: " + rank.suffixColor())
                .lore("&7Colors just the suffix text.", "&7Click to cycle.",
                        "&8Shift-click: type a hex color (e.g. &#ff6a00).").build());
        inventory.setItem(15, new ItemBuilder(Material.ANVIL)
                .name("&eWeight: &f" + rank.weight()).lore("&7Click to cycle.",
                        "&8Shift-click: type an exact number.").build());
        inventory.setItem(16, new ItemBuilder(Material.PAPER).name("&fPreview")
                .lore("&7Label: &f" + rank.prefix() + rank.displayName() + rank.suffixColor() + rank.suffix(),
                        "&7In tab list: &f" + rank.prefix() + rank.nameColor() + "PlayerName" + rank.suffixColor() + rank.suffix()).build());
        inventory.setItem(17, new ItemBuilder(rank.staffAccess() ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&eGrants /staff Access: " + (rank.staffAccess() ? "&aYES" : "&cNO"))
                .lore("&7Players with this rank can use", "&7/staff and all staff tools.").build());
        inventory.setItem(25, new ItemBuilder(rank.adminAccess() ? Material.LIME_DYE : Material.GRAY_DYE)
                .name("&cGrants Admin Access: " + (rank.adminAccess() ? "&aYES" : "&cNO"))
                .lore("&7Players with this rank can use", "&7admin help and admin menu tools.").build());
        // Resends the redrawn items to the client.
        player.updateInventory();
    }
    /**
     * Back and close are handled before the rank is looked up. Slots 10 to 12 open a book prompt
     * on any click type, prefilled with the current value. Slots 13 and 14 prompt only on
     * shift-click and otherwise cycle. Slot 15 asks for a number on shift-click and otherwise
     * steps the weight.
     */
    @Override public void onClick(InventoryClickEvent event) {
        String field = null; int slot = event.getRawSlot(); if (slot == 18) { new RanksManagerMenu(plugin, player).open(); return; }
        if (slot == 26) { player.closeInventory(); return; }
        RankManager.Rank rank = plugin.getRankManager().getRank(rankId);
        switch (slot) { case 10 -> field="display-name"; case 11 -> field="prefix"; case 12 -> field="suffix"; default -> {} }
        // Copied into a final local because field is reassigned in the switch and the lambda below
        // can only capture an effectively final variable.
        String selectedField = field;
        if (selectedField != null) { String current = switch (selectedField) { case "display-name" -> rank.displayName(); case "prefix" -> rank.prefix(); default -> rank.suffix(); };
            plugin.getBookInputManager().request(player, selectedField, current, value -> plugin.getRankManager().set(rankId, selectedField, value), () -> new RankEditMenu(plugin, player, rankId).open()); return; }
        // Shift-clicks on the color slots are caught here, ahead of the plain-click branches
        // below, which would otherwise treat them as a cycle. After set, these callbacks also
        // redraw this menu.
        if (slot == 13 && event.isShiftClick()) { plugin.getBookInputManager().request(player, "Name color", rank.nameColor(), value -> { plugin.getRankManager().set(rankId, "name-color", value); updateLive(); }, () -> new RankEditMenu(plugin, player, rankId).open()); return; }
        if (slot == 14 && event.isShiftClick()) { plugin.getBookInputManager().request(player, "Suffix color", rank.suffixColor(), value -> { plugin.getRankManager().set(rankId, "suffix-color", value); updateLive(); }, () -> new RankEditMenu(plugin, player, rankId).open()); return; }
        // Plain clicks: colors step through COLORS, and a typed hex value not in the list goes
        // back to the first entry. The access flags flip. The weight steps by 10 modulo 110,
        // giving 0, 10, ... 100 then 0 again (35 becomes 45, 105 becomes 5). The shift-click
        // weight branch sits before the plain one so it is not swallowed. Slots with no handler
        // return without a redraw.
        if (slot == 13) plugin.getRankManager().set(rankId, "name-color", next(COLORS, rank.nameColor()));
        else if (slot == 14) plugin.getRankManager().set(rankId, "suffix-color", next(COLORS, rank.suffixColor()));
        else if (slot == 17) plugin.getRankManager().set(rankId, "staff-access", !rank.staffAccess());
        else if (slot == 25) plugin.getRankManager().set(rankId, "admin-access", !rank.adminAccess());
        else if (slot == 15 && event.isShiftClick()) { plugin.getSignInputManager().requestNumberInput(player, "Rank weight", rank.weight(), value -> plugin.getRankManager().set(rankId, "weight", value), () -> new RankEditMenu(plugin, player, rankId).open()); return; }
        else if (slot == 15) plugin.getRankManager().set(rankId, "weight", (rank.weight() + 10) % 110);
        else return;
        // Reached only after a direct set, so the change shows at once.
        updateLive();
    }
    /**
     * Builds the shared look for text fields: a yellow label, a white value and the click hints.
     */
    private ItemBuilder text(Material material, String label, String key, String value) { return new ItemBuilder(material).name("&e" + label + ": &f" + value).lore("&7Click to edit.", "&8Shift-click: type a new value"); }
    /**
     * Matches current case-insensitively after trimming it and turning section signs into
     * ampersands, so '§a' matches '&a' and yields '&b'. A null, unknown or last value yields
     * values[0]. The loop stops one short of the end so values[i + 1] stays in range.
     */
    private String next(String[] values, String current) {
        if (current != null) { current = current.trim().replace('§', '&'); }
        for (int i = 0; i < values.length - 1; i++) if (values[i].equalsIgnoreCase(current)) return values[i + 1]; return values[0];
    }
}
