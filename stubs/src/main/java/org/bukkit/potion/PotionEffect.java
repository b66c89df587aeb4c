// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffect.
package org.bukkit.potion;

import java.util.Objects;

public class PotionEffect implements org.bukkit.configuration.serialization.ConfigurationSerializable {
    public static final int INFINITE_DURATION = -1;
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient, particles, icon;
    public PotionEffect(PotionEffectType type, int duration, int amplifier) { this(type, duration, amplifier, false, true, true); }
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) { this(type, duration, amplifier, ambient, true, true); }
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) { this(type, duration, amplifier, ambient, particles, particles); }
    /**
     * Accepts a null type, unlike Bukkit, which throws IllegalArgumentException.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type; this.duration = duration; this.amplifier = amplifier; this.ambient = ambient; this.particles = particles; this.icon = icon;
    }
    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean hasParticles() { return particles; }
    public boolean hasIcon() { return icon; }
    public boolean isInfinite() { return duration == INFINITE_DURATION; }
    @Override public java.util.Map<String, Object> serialize() {
        return new java.util.LinkedHashMap<>(java.util.Map.of("effect", type.getKey().getKey(), "duration", duration, "amplifier", amplifier,
                "ambient", ambient, "has-particles", particles, "has-icon", icon));
    }
    public static PotionEffect deserialize(java.util.Map<String, Object> m) {
        return new PotionEffect(PotionEffectType.getByName(String.valueOf(m.get("effect"))), ((Number) m.get("duration")).intValue(),
                ((Number) m.get("amplifier")).intValue(), Boolean.TRUE.equals(m.get("ambient")), !Boolean.FALSE.equals(m.get("has-particles")),
                !Boolean.FALSE.equals(m.get("has-icon")));
    }
    /**
     * Ignores the ambient, particle and icon flags, unlike Bukkit, which compares them too, so two
     * effects that differ only there are equal here.
     */
    @Override public boolean equals(Object o) { return o instanceof PotionEffect e && e.type == type && e.duration == duration && e.amplifier == amplifier; }
    @Override public int hashCode() { return Objects.hash(type, duration, amplifier); }
    @Override public String toString() { return type.getKey().getKey() + ":" + duration + "t-x" + amplifier; }
}
