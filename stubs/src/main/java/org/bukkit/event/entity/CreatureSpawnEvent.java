// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.CreatureSpawnEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private final SpawnReason spawnReason;
    public CreatureSpawnEvent(org.bukkit.entity.Entity entity, SpawnReason spawnReason) {
        super(entity);
        this.spawnReason = spawnReason;
    }
    public SpawnReason getSpawnReason() { return spawnReason; }
    public org.bukkit.entity.LivingEntity getEntity() { return (org.bukkit.entity.LivingEntity) super.getEntity(); }
    /**
     * Holds seven spawn reasons; Bukkit's enum has many more.
     */
    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, CUSTOM, COMMAND, BREEDING, DEFAULT }
}
