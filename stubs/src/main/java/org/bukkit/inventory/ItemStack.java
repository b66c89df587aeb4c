// Stand-in for the Bukkit/Paper API type org.bukkit.inventory.ItemStack: a material, an amount and
// its meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.ItemMetaImpl;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private ItemMetaImpl meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public ItemStack(ItemStack other) { this(other.type, other.amount); if (other.meta != null) meta = other.meta.clone(); }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    /**
     * Reads only the material; Bukkit first uses any stack size set in the meta.
     */
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type == null || type.isAir() || amount <= 0; }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }
    public ItemMeta getItemMeta() {
        if (type == null || type.isAir()) return null;
        return meta == null ? ItemMetaImpl.forMaterial(type) : meta.clone();
    }
    /**
     * Always true; Bukkit returns false when the meta does not fit the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : ((ItemMetaImpl) itemMeta).clone();
        return true;
    }
    public boolean editMeta(java.util.function.Consumer<? super ItemMeta> consumer) {
        ItemMeta m = getItemMeta();
        if (m == null) return false;
        consumer.accept(m);
        return setItemMeta(m);
    }

    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public int getEnchantmentLevel(Enchantment e) { return getEnchantments().getOrDefault(e, 0); }
    public boolean containsEnchantment(Enchantment e) { return getEnchantments().containsKey(e); }
    /**
     * Skips Bukkit's level and item checks, which throw on a bad enchantment.
     */
    public void addEnchantment(Enchantment e, int level) { addUnsafeEnchantment(e, level); }
    /**
     * On air the null meta throws here; Bukkit ignores the call.
     */
    public void addUnsafeEnchantment(Enchantment e, int level) { ItemMeta m = getItemMeta(); m.addEnchant(e, level, true); setItemMeta(m); }
    public int removeEnchantment(Enchantment e) { int l = getEnchantmentLevel(e); ItemMeta m = getItemMeta(); m.removeEnchant(e); setItemMeta(m); return l; }
    /**
     * Falls back to the plain enum name; Paper gives a bracketed translated component.
     */
    public net.kyori.adventure.text.Component displayName() {
        return hasItemMeta() && meta.hasDisplayName() ? meta.displayName() : net.kyori.adventure.text.Component.text(type.name());
    }

    public boolean isSimilar(ItemStack o) {
        if (o == null) return false;
        if (o == this) return true;
        return type == o.type && hasItemMeta() == o.hasItemMeta() && (!hasItemMeta() || meta.equals(o.meta));
    }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, hasItemMeta() ? meta : null); }
    @Override public ItemStack clone() { return new ItemStack(this); }
    @Override public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        if (amount != 1) m.put("amount", amount);
        if (hasItemMeta()) m.put("meta", meta);
        return m;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material t = Material.matchMaterial(String.valueOf(args.get("type")));
        ItemStack s = new ItemStack(t == null ? Material.AIR : t, args.get("amount") instanceof Number n ? n.intValue() : 1);
        Object m = args.get("meta");
        if (m instanceof ItemMetaImpl im) s.meta = im;
        else if (m instanceof Map<?, ?> map) {
            @SuppressWarnings("unchecked") Map<String, Object> mm = (Map<String, Object>) map;
            s.meta = ItemMetaImpl.deserialize(mm);
        }
        return s;
    }
}
