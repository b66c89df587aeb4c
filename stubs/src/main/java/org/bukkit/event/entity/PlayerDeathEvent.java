// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.PlayerDeathEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class PlayerDeathEvent extends EntityDeathEvent {
    private String deathMessage;
    private boolean keepInventory;
    private boolean keepLevel;
    public PlayerDeathEvent(org.bukkit.entity.Entity entity, java.util.List<org.bukkit.inventory.ItemStack> drops, int droppedExp, String deathMessage, boolean keepInventory, boolean keepLevel) {
        super(entity, drops, droppedExp);
        this.deathMessage = deathMessage;
        this.keepInventory = keepInventory;
        this.keepLevel = keepLevel;
    }
    public String getDeathMessage() { return deathMessage; }
    public void setDeathMessage(String deathMessage) { this.deathMessage = deathMessage; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean keepLevel) { this.keepLevel = keepLevel; }
    public org.bukkit.entity.Player getEntity() { return (org.bukkit.entity.Player) super.getEntity(); }
    public org.bukkit.entity.Player getPlayer() { return getEntity(); }
}
