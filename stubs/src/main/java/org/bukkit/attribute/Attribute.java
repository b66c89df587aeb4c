// Stand-in for the Bukkit API enum org.bukkit.attribute.Attribute.
package org.bukkit.attribute;

/**
 * Lists fewer attributes than Bukkit's Attribute.
 */
public enum Attribute {
    MAX_HEALTH(20), ATTACK_DAMAGE(1), ATTACK_SPEED(4), ARMOR(0), ARMOR_TOUGHNESS(0), MOVEMENT_SPEED(0.1),
    KNOCKBACK_RESISTANCE(0), LUCK(0), WAYPOINT_TRANSMIT_RANGE(0);

    private final double def;
    Attribute(double def) { this.def = def; }
    public double getDefaultValue() { return def; }
}
