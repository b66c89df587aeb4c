// Stand-in host: a mob (hostile ones are Monsters) or a projectile spawned in a world.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class StandinMob extends StandinLivingEntity {
    StandinMob(StandinServer server, EntityType type, Location location) { super(server, UUID.randomUUID(), type, location); }

    static StandinEntity create(StandinServer server, EntityType type, Location l) {
        if (type == EntityType.ENDER_PEARL) return new Pearl(server, l);
        if (type.isHostile()) return new Hostile(server, type, l);
        // Other types get no type-specific interface here: a living one is a plain LivingEntity
        // and anything else a bare Entity, while Bukkit gives the matching subinterface, such as
        // Zombie or Arrow.
        return type.isAlive() ? new StandinMob(server, type, l) : new StandinEntity(server, UUID.randomUUID(), type, l);
    }

    /** A hostile mob. */
    static final class Hostile extends StandinMob implements Monster {
        Hostile(StandinServer s, EntityType t, Location l) { super(s, t, l); }
    }

    /** A thrown splash or lingering potion. */
    static final class Potion extends StandinEntity implements org.bukkit.entity.ThrownPotion {
        private ItemStack item;
        private ProjectileSource shooter;
        Potion(StandinServer s, Location l, ItemStack item, ProjectileSource shooter) { super(s, UUID.randomUUID(), EntityType.POTION, l); this.item = item.clone(); this.shooter = shooter; }
        @Override public ItemStack getItem() { return item.clone(); }
        @Override public void setItem(ItemStack i) { item = i.clone(); }
        @Override public java.util.Collection<org.bukkit.potion.PotionEffect> getEffects() {
            return item.getItemMeta() instanceof org.bukkit.inventory.meta.PotionMeta m ? m.getAllEffects() : java.util.List.of();
        }
        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public void setShooter(ProjectileSource s) { shooter = s; }
    }

    /** A thrown ender pearl. */
    static final class Pearl extends StandinEntity implements EnderPearl {
        private ProjectileSource shooter;
        Pearl(StandinServer s, Location l) { super(s, UUID.randomUUID(), EntityType.ENDER_PEARL, l); }
        @Override public ProjectileSource getShooter() { return shooter; }
        @Override public void setShooter(ProjectileSource s) { shooter = s; }
    }
}
