// Stand-in for the Bukkit/Paper API type org.bukkit.inventory.meta.ItemMeta.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable, org.bukkit.persistence.PersistentDataHolder {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    Component displayName();
    void displayName(Component name);
    boolean hasItemName();
    String getItemName();
    void setItemName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    List<Component> lore();
    void lore(List<? extends Component> lore);
    boolean hasEnchants();
    boolean hasEnchant(Enchantment e);
    int getEnchantLevel(Enchantment e);
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction);
    boolean removeEnchant(Enchantment e);
    void addItemFlags(ItemFlag... flags);
    void removeItemFlags(ItemFlag... flags);
    Set<ItemFlag> getItemFlags();
    boolean hasItemFlag(ItemFlag flag);
    boolean isUnbreakable();
    void setUnbreakable(boolean unbreakable);
    boolean hasCustomModelData();
    int getCustomModelData();
    void setCustomModelData(Integer data);
    void setEnchantmentGlintOverride(Boolean override);
    boolean hasEnchantmentGlintOverride();
    Boolean getEnchantmentGlintOverride();
    void setMaxStackSize(Integer max);
    ItemMeta clone();
}
