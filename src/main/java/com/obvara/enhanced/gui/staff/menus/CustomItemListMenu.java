/*
 * Lists the custom items as clickable icons, one per slot, and opens the editor for the item
 * clicked. The material list is built once in the constructor from the keys of the item manager's
 * custom items section, so it stays fixed while the menu is open.
 */
package com.obvara.enhanced.gui.staff.menus;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.gui.ItemLimiterGui;
import com.obvara.enhanced.gui.staff.LiveGUI;
import com.obvara.enhanced.util.ItemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class CustomItemListMenu extends LiveGUI {
    private final List<Material> materials = new ArrayList<>();

    public CustomItemListMenu(EventsEnhanced plugin, Player player) {
        super(player, 54, "&8&lCustom Items");
        // Keys that Material.matchMaterial cannot resolve are dropped, and a missing section gives
        // an empty list.
        materials.addAll(plugin.getItemManager().getCustomItemsSection() == null ? List.of() :
                plugin.getItemManager().getCustomItemsSection().getKeys(false).stream()
                        .map(Material::matchMaterial)
                        .filter(Objects::nonNull)
                        .toList());
    }

    @Override
    public void renderInitial() {
        updateLive();
    }

    @Override
    public void updateLive() {
        for (int i = 0; i < 54; i++) inventory.setItem(i, ItemBuilder.filler());
        for (int i = 0; i < materials.size() && i < 45; i++) {
            Material material = materials.get(i);
            inventory.setItem(i, new ItemBuilder(material)
                    .name("&e" + material.name().replace('_', ' '))
                    .lore("&7Click to edit this custom item.")
                    .build());
        }
        inventory.setItem(49, ItemBuilder.back());
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == 49) {
            new ItemLimiterGui(plugin, player).open();
            return;
        }
        // The slot number is used directly as the list index, which works because updateLive puts
        // material i in slot i; items past index 44 are never shown and so cannot be picked.
        if (slot >= 0 && slot < materials.size() && slot < 45) {
            new CustomItemEditorMenu(plugin, player, materials.get(slot)).open();
        }
    }
}
