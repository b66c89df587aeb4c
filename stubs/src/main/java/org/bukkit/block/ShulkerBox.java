// Stand-in for the Bukkit/Paper API type org.bukkit.block.ShulkerBox: only the members the plug-in calls.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
