// Stand-in for the Bukkit/Paper event org.bukkit.event.block.BlockDispenseArmorEvent: the members the plug-in calls.
package org.bukkit.event.block;

public class BlockDispenseArmorEvent extends BlockDispenseEvent {
    private final org.bukkit.entity.LivingEntity targetEntity;
    public BlockDispenseArmorEvent(org.bukkit.block.Block block, org.bukkit.inventory.ItemStack item, org.bukkit.entity.LivingEntity targetEntity) {
        super(block, item);
        this.targetEntity = targetEntity;
    }
    public org.bukkit.entity.LivingEntity getTargetEntity() { return targetEntity; }
}
