// Stand-in host: a living entity (players and mobs): health, attributes and potion effects.
package standin;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandinLivingEntity extends StandinEntity implements LivingEntity {
    protected double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private int noDamageTicks;
    private boolean invisible, canPickup = true;
    protected Player killer;
    private final StandinInventory.PlayerInv equipment = new StandinInventory.PlayerInv(null);

    protected StandinLivingEntity(StandinServer server, UUID id, EntityType type, Location location) { super(server, id, type, location); }

    @Override public double getHealth() { return health; }
    @Override public void setHealth(double h) {
        if (h < 0 || h > getAttribute(Attribute.MAX_HEALTH).getValue()) throw new IllegalArgumentException("Health must be between 0 and " + getAttribute(Attribute.MAX_HEALTH).getValue() + "(" + h + ")");
        health = h;
        if (h <= 0) die();
    }
    @Override public AttributeInstance getAttribute(Attribute a) {
        // An instance is made for any attribute here, whereas Bukkit returns null for an attribute
        // the entity does not have.
        return attributes.computeIfAbsent(a, k -> new AttributeInstance() {
            private double base = k.getDefaultValue();
            public Attribute getAttribute() { return k; }
            public double getBaseValue() { return base; }
            public void setBaseValue(double v) { base = v; }
            // The value is just the base, since these instances hold no modifiers; in Bukkit the
            // value includes the modifiers applied to the base.
            public double getValue() { return base; }
            public double getDefaultValue() { return k.getDefaultValue(); }
        });
    }
    @Override public boolean addPotionEffect(PotionEffect e) { return applyEffect(e, EntityPotionEffectEvent.Cause.PLUGIN); }
    /** Applies an effect for a cause (drinking, splash), firing the potion-effect event. */
    public boolean applyEffect(PotionEffect e, EntityPotionEffectEvent.Cause cause) {
        PotionEffect old = effects.get(e.getType());
        var ev = new EntityPotionEffectEvent(this, old, e, cause, old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED);
        server.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) return false;
        effects.put(e.getType(), e);
        return true;
    }
    /**
     * Removal fires no event here, while Bukkit fires an EntityPotionEffectEvent with the REMOVED
     * action.
     */
    @Override public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
    @Override public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
    @Override public void damage(double amount) { damage(amount, null); }
    @Override public void damage(double amount, Entity source) {
        if (source instanceof Player p) killer = p;
        // Damage here comes straight off health with no damage event, armor or no-damage-tick
        // check, all of which Bukkit's damage goes through.
        health = Math.max(0, health - amount);
        if (health <= 0) die();
    }
    /** What happens when health reaches zero. */
    protected void die() { remove(); }
    @Override public Player getKiller() { return killer; }
    @Override public EntityEquipment getEquipment() { return equipment; }
    @Override public double getEyeHeight() { return 1.62; }
    @Override public Location getEyeLocation() { return getLocation().add(0, getEyeHeight(), 0); }
    /**
     * Sharing a world is enough here, while Bukkit traces a line between the eyes through the
     * blocks in between.
     */
    @Override public boolean hasLineOfSight(Entity other) { return other.getWorld() == getWorld(); }
    @Override public int getNoDamageTicks() { return noDamageTicks; }
    @Override public void setNoDamageTicks(int t) { noDamageTicks = t; }
    @Override public boolean isInvisible() { return invisible; }
    @Override public void setInvisible(boolean i) { invisible = i; }
    @Override public boolean getCanPickupItems() { return canPickup; }
    @Override public void setCanPickupItems(boolean p) { canPickup = p; }
}
