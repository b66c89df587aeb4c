package com.obvara.enhanced.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Chained builder for menu icons; names and lore take legacy &-style text. */
public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;
    private final List<Component> lore = new ArrayList<>();

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    public ItemBuilder name(String name) {
        Msg.setDisplayName(meta, Msg.component(name));
        return this;
    }

    /** Sets the lore lines, replacing any set before; a line holding '\n' becomes several lines. */
    public ItemBuilder lore(String... lines) {
        lore.clear();
        for (String line : lines) {
            for (String part : line.split("\n")) lore.add(Msg.component(part));
        }
        return this;
    }

    public ItemBuilder lore(List<String> lines) {
        return lore(lines.toArray(new String[0]));
    }

    /** Shows the player's face; only has an effect on a player head. */
    public ItemBuilder skull(OfflinePlayer owner) {
        if (meta instanceof SkullMeta skull) skull.setOwningPlayer(owner);
        return this;
    }

    public ItemBuilder glow() {
        meta.setEnchantmentGlintOverride(true);
        return this;
    }

    public ItemStack build() {
        if (!lore.isEmpty()) Msg.setLore(meta, lore);
        item.setItemMeta(meta);
        return item;
    }

    /** Blank background pane. */
    public static ItemStack filler() {
        return new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build();
    }

    public static ItemStack back() {
        return new ItemBuilder(Material.ARROW).name("&e« Back").lore("&7Return to the previous menu.").build();
    }

    public static ItemStack close() {
        return new ItemBuilder(Material.BARRIER).name("&cClose").lore("&7Close this menu.").build();
    }
}
