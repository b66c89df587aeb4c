// Stand-in for the Bukkit API type org.bukkit.inventory.meta.PotionMeta.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {
    PotionType getBasePotionType();
    void setBasePotionType(PotionType type);
    boolean hasBasePotionType();
    boolean hasCustomEffects();
    List<PotionEffect> getCustomEffects();
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);
    boolean removeCustomEffect(PotionEffectType type);
    boolean hasCustomEffect(PotionEffectType type);
    boolean clearCustomEffects();
    List<PotionEffect> getAllEffects();
}
