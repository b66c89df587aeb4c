// Stand-in for the Bukkit/Paper API type org.bukkit.block.Chest: only the members the plug-in calls.
package org.bukkit.block;

public interface Chest extends Container {
}
