// Stand-in for the Bukkit API type org.bukkit.entity.Monster.
package org.bukkit.entity;

public interface Monster extends LivingEntity {
}
