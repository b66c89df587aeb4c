// Stand-in for the Bukkit API type org.bukkit.entity.EnderPearl.
package org.bukkit.entity;

public interface EnderPearl extends Projectile {
}
