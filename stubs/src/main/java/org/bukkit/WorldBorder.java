// Stand-in for the Bukkit API type org.bukkit.WorldBorder.
package org.bukkit;

public interface WorldBorder {
    double getSize();
    Location getCenter();
}
