/*
 * Checks potions against per-type rules in the plugin config under "potions.<key>" and reports the
 * first effect a potion breaks, and lists a player's active effects. Potion types and effect types
 * are mapped onto the same config keys, so one section governs both a potion's base type and its
 * individual effects. load and reload hold no state and do nothing.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class PotionManager {

    private final EventsEnhanced plugin;

    public PotionManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public void load() {}

    public void reload() {}

    public List<ActiveEffect> getActiveEffects(Player player) {
        List<ActiveEffect> out = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            // Amplifier is zero-based, so 1 is added for a display level, and duration in ticks is
            // divided by 20 with truncation; amplifier 1 and 610 ticks give level 2 with 30
            // seconds.
            out.add(new ActiveEffect(effect.getType().getKey().getKey(),
                    effect.getAmplifier() + 1, effect.getDuration() / 20));
        }
        return out;
    }

    public record ActiveEffect(String name, int amplifier, int secondsRemaining) {}

    public boolean isEnabled() {
        return plugin.getConfig().getBoolean("potions.enabled", true);
    }

    public boolean isAllowed(PotionType type, int level) {
        // A disabled module, an unmapped type or a missing section all allow the potion.
        if (!isEnabled()) return true;
        String key = getConfigKey(type);
        if (key == null) return true;
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("potions." + key);
        if (section == null) return true;
        // Here the level is one-based and compared inclusively: with max-level 1, level 1 passes
        // and level 2 fails.
        return section.getBoolean("enabled", true)
                && level <= section.getInt("max-level", Integer.MAX_VALUE);
    }

    public PotionEffectType getBlockedEffect(PotionMeta meta) {
        // Returns null when nothing is blocked; otherwise the effect type to report for the first
        // rule broken.
        if (!isEnabled()) return null;
        
        // Check base potion effect
        if (meta.getBasePotionType() != null) {
            PotionType bt = meta.getBasePotionType();
            // The base type is checked at level 1, so only its enabled flag or a max-level below 1
            // can block it here.
            if (!isAllowed(bt, 1)) {
                // Return the type of the first effect if blocked
                return bt.getPotionEffects().isEmpty() ? PotionEffectType.SPEED : 
                       bt.getPotionEffects().get(0).getType();
            }
            
            // Check levels for non-1 base types (like strong/extended)
            for (PotionEffect effect : bt.getPotionEffects()) {
                // Each base effect is then checked against its own effect section using its
                // amplifier.
                if (!isAllowed(effect.getType(), effect.getAmplifier())) {
                    return effect.getType();
                }
            }
        }
        
        // Check custom effects
        for (PotionEffect effect : meta.getCustomEffects()) {
            // Custom effects are checked last with the same effect rules.
            if (!isAllowed(effect.getType(), effect.getAmplifier())) {
                return effect.getType();
            }
        }
        
        return null;
    }

    /**
     * Unlike the public overload, the level is the zero-based amplifier and the comparison is
     * strict: with max-level 2, amplifier 1 passes and amplifier 2 fails.
     */
    private boolean isAllowed(PotionEffectType type, int level) {
        String key = getConfigKey(type);
        if (key == null) return true;
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("potions." + key);
        if (section == null) return true;
        if (!section.getBoolean("enabled", true)) return false;
        int maxLevel = section.getInt("max-level", Integer.MAX_VALUE);
        return level < maxLevel; // level is 0-indexed (0 = 1st level)
    }

    private String getConfigKey(PotionEffectType type) {
        // Maps effect keys to potion names so both share a section, e.g. speed to swiftness,
        // jump_boost to leaping, instant_health to healing; unlisted effects yield null and are
        // allowed.
        return switch (type.getKey().getKey().toLowerCase()) {
            case "instant_health" -> "healing";
            case "fire_resistance" -> "fire_resistance";
            case "regeneration" -> "regeneration";
            case "strength" -> "strength";
            case "speed" -> "swiftness";
            case "night_vision" -> "night_vision";
            case "invisibility" -> "invisibility";
            case "water_breathing" -> "water_breathing";
            case "jump_boost" -> "leaping";
            case "slow_falling" -> "slow_falling";
            case "poison" -> "poison";
            case "weakness" -> "weakness";
            case "instant_damage" -> "harming";
            case "slowness" -> "slowness";
            case "turtle_master" -> "turtle_master";
            case "weaving" -> "weaving";
            case "oozing" -> "oozing";
            case "infested" -> "infested";
            default -> null;
        };
    }

    public String getConfigKey(PotionType type) {
        // Any constant not listed here yields null, which isAllowed treats as allowed.
        return switch (type) {
            case HEALING -> "healing";
            case FIRE_RESISTANCE -> "fire_resistance";
            case REGENERATION -> "regeneration";
            case STRENGTH -> "strength";
            case SWIFTNESS -> "swiftness";
            case NIGHT_VISION -> "night_vision";
            case INVISIBILITY -> "invisibility";
            case WATER_BREATHING -> "water_breathing";
            case LEAPING -> "leaping";
            case SLOW_FALLING -> "slow_falling";
            case POISON -> "poison";
            case WEAKNESS -> "weakness";
            case HARMING -> "harming";
            case SLOWNESS -> "slowness";
            case TURTLE_MASTER -> "turtle_master";
            case WEAVING -> "weaving";
            case OOZING -> "oozing";
            case INFESTED -> "infested";
            default -> null;
        };
    }
}
