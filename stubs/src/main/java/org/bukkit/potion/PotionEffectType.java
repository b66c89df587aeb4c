// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffectType: the vanilla effects by key.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_KEY = new LinkedHashMap<>();
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");
    public static final PotionEffectType HASTE = new PotionEffectType("haste");
    public static final PotionEffectType MINING_FATIGUE = new PotionEffectType("mining_fatigue");
    public static final PotionEffectType STRENGTH = new PotionEffectType("strength");
    public static final PotionEffectType INSTANT_HEALTH = new PotionEffectType("instant_health");
    public static final PotionEffectType INSTANT_DAMAGE = new PotionEffectType("instant_damage");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType NAUSEA = new PotionEffectType("nausea");
    public static final PotionEffectType REGENERATION = new PotionEffectType("regeneration");
    public static final PotionEffectType RESISTANCE = new PotionEffectType("resistance");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("water_breathing");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");
    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision");
    public static final PotionEffectType HUNGER = new PotionEffectType("hunger");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");
    public static final PotionEffectType POISON = new PotionEffectType("poison");
    public static final PotionEffectType WITHER = new PotionEffectType("wither");
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("health_boost");
    public static final PotionEffectType ABSORPTION = new PotionEffectType("absorption");
    public static final PotionEffectType SATURATION = new PotionEffectType("saturation");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation");
    public static final PotionEffectType LUCK = new PotionEffectType("luck");
    public static final PotionEffectType UNLUCK = new PotionEffectType("unluck");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");
    public static final PotionEffectType CONDUIT_POWER = new PotionEffectType("conduit_power");
    public static final PotionEffectType DOLPHINS_GRACE = new PotionEffectType("dolphins_grace");
    public static final PotionEffectType BAD_OMEN = new PotionEffectType("bad_omen");
    public static final PotionEffectType HERO_OF_THE_VILLAGE = new PotionEffectType("hero_of_the_village");
    public static final PotionEffectType DARKNESS = new PotionEffectType("darkness");
    public static final PotionEffectType TRIAL_OMEN = new PotionEffectType("trial_omen");
    public static final PotionEffectType RAID_OMEN = new PotionEffectType("raid_omen");
    public static final PotionEffectType WIND_CHARGED = new PotionEffectType("wind_charged");
    public static final PotionEffectType WEAVING = new PotionEffectType("weaving");
    public static final PotionEffectType OOZING = new PotionEffectType("oozing");
    public static final PotionEffectType INFESTED = new PotionEffectType("infested");

    private final NamespacedKey key;
    protected PotionEffectType(String key) { this.key = NamespacedKey.minecraft(key); BY_KEY.put(key, this); }
    public NamespacedKey getKey() { return key; }
    /**
     * Gives the key in capitals, such as SLOWNESS, while Bukkit's getName gives legacy names for
     * some types, such as SLOW.
     */
    public String getName() { return key.getKey().toUpperCase(Locale.ROOT); }
    public boolean isInstant() { return this == INSTANT_HEALTH || this == INSTANT_DAMAGE || this == SATURATION; }
    public PotionEffect createEffect(int duration, int amplifier) { return new PotionEffect(this, duration, amplifier); }
    /**
     * Matches on the key part alone and ignores the namespace, and a null key gives null; Bukkit's
     * registry lookup uses the full key and rejects null.
     */
    public static PotionEffectType getByKey(NamespacedKey key) { return key == null ? null : BY_KEY.get(key.getKey()); }
    /**
     * A null name gives null here, where Bukkit throws.
     */
    public static PotionEffectType getByName(String name) { return name == null ? null : BY_KEY.get(name.toLowerCase(Locale.ROOT)); }
    public static PotionEffectType[] values() { return BY_KEY.values().toArray(new PotionEffectType[0]); }
    @Override public String toString() { return "PotionEffectType[" + key + "]"; }
}
