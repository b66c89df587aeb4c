// Stand-in for the Bukkit/Paper event org.bukkit.event.block.BlockEvent: the members the plug-in calls.
package org.bukkit.event.block;

public abstract class BlockEvent extends org.bukkit.event.Event {
    private final org.bukkit.block.Block block;
    public BlockEvent(org.bukkit.block.Block block) {
        this.block = block;
    }
    public org.bukkit.block.Block getBlock() { return block; }
}
