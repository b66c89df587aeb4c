// Stand-in for the Bukkit API enum org.bukkit.Particle.
package org.bukkit;

public enum Particle {
    TOTEM_OF_UNDYING, FLAME, HAPPY_VILLAGER, END_ROD, FIREWORK, HEART, PORTAL, SMOKE, CLOUD, EXPLOSION, WITCH, ENCHANT;
}
