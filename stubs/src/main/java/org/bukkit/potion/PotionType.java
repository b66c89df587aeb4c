// Stand-in for the Bukkit API enum org.bukkit.potion.PotionType: each base potion and its effects.
package org.bukkit.potion;

import java.util.List;

public enum PotionType {
    WATER(null), MUNDANE(null), THICK(null), AWKWARD(null),
    FIRE_RESISTANCE("fire_resistance"), HARMING("instant_damage"), HEALING("instant_health"), INFESTED("infested"),
    INVISIBILITY("invisibility"), LEAPING("jump_boost"), NIGHT_VISION("night_vision"), OOZING("oozing"),
    POISON("poison"), REGENERATION("regeneration"), SLOWNESS("slowness"), SLOW_FALLING("slow_falling"),
    STRENGTH("strength"), SWIFTNESS("speed"), WATER_BREATHING("water_breathing"), WEAKNESS("weakness"),
    WEAVING("weaving"), WIND_CHARGED("wind_charged"), TURTLE_MASTER("slowness"), LUCK("luck"),
    STRONG_HARMING("instant_damage", 1), STRONG_HEALING("instant_health", 1), STRONG_LEAPING("jump_boost", 1), STRONG_POISON("poison", 1),
    STRONG_REGENERATION("regeneration", 1), STRONG_SLOWNESS("slowness", 3), STRONG_STRENGTH("strength", 1), STRONG_SWIFTNESS("speed", 1);

    private final String effect;
    private final int amplifier;
    PotionType(String effect) { this(effect, 0); }
    PotionType(String effect, int amplifier) { this.effect = effect; this.amplifier = amplifier; }

    public List<PotionEffect> getPotionEffects() {
        if (effect == null) return List.of();
        // Gives one effect lasting 3600 ticks for every type, unlike Bukkit's vanilla durations,
        // which vary by type; turtle master also gets no resistance here.
        return List.of(new PotionEffect(PotionEffectType.getByName(effect), 3600, amplifier));
    }
    public org.bukkit.NamespacedKey getKey() { return org.bukkit.NamespacedKey.minecraft(name().toLowerCase(java.util.Locale.ROOT)); }
}
