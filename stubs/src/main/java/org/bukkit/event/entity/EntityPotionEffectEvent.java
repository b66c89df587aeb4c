// Stand-in for the Bukkit/Paper event org.bukkit.event.entity.EntityPotionEffectEvent: the members the plug-in calls.
package org.bukkit.event.entity;

public class EntityPotionEffectEvent extends EntityEvent implements org.bukkit.event.Cancellable {
    private static final org.bukkit.event.HandlerList HANDLERS = new org.bukkit.event.HandlerList();
    public static org.bukkit.event.HandlerList getHandlerList() { return HANDLERS; }
    @Override public org.bukkit.event.HandlerList getHandlers() { return HANDLERS; }
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private final org.bukkit.potion.PotionEffect oldEffect;
    private final org.bukkit.potion.PotionEffect newEffect;
    private final Cause cause;
    private final Action action;
    public EntityPotionEffectEvent(org.bukkit.entity.Entity entity, org.bukkit.potion.PotionEffect oldEffect, org.bukkit.potion.PotionEffect newEffect, Cause cause, Action action) {
        super(entity);
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.cause = cause;
        this.action = action;
    }
    public org.bukkit.potion.PotionEffect getOldEffect() { return oldEffect; }
    public org.bukkit.potion.PotionEffect getNewEffect() { return newEffect; }
    public Cause getCause() { return cause; }
    public Action getAction() { return action; }
    public org.bukkit.potion.PotionEffectType getModifiedType() { return (newEffect != null ? newEffect : oldEffect).getType(); }
    /**
     * Only some of Bukkit's potion effect causes are listed here.
     */
    public enum Cause { POTION_DRINK, POTION_SPLASH, AREA_EFFECT_CLOUD, BEACON, COMMAND, PLUGIN, FOOD, TOTEM, EXPIRATION, MILK, DEATH, ATTACK, UNKNOWN }
    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }
}
