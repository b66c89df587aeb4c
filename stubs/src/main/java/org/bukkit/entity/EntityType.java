// Stand-in for the Bukkit API enum org.bukkit.entity.EntityType.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, PHANTOM, WITCH, SLIME, BLAZE, GHAST, WITHER,
    ENDER_DRAGON, PIG, COW, SHEEP, CHICKEN, VILLAGER, WOLF, ARMOR_STAND, ARROW, ENDER_PEARL, SPLASH_POTION,
    POTION, LINGERING_POTION, AREA_EFFECT_CLOUD, EXPERIENCE_ORB, FALLING_BLOCK, TNT, ITEM_FRAME, MINECART, BOAT,
    WIND_CHARGE, END_CRYSTAL, LIGHTNING_BOLT, UNKNOWN;

    public boolean isAlive() {
        return switch (this) {
            // ARMOR_STAND gives false here, though Bukkit gives true since ArmorStand is a
            // LivingEntity.
            case ITEM, ARROW, ENDER_PEARL, SPLASH_POTION, POTION, LINGERING_POTION, AREA_EFFECT_CLOUD, EXPERIENCE_ORB,
                 FALLING_BLOCK, TNT, ITEM_FRAME, MINECART, BOAT, WIND_CHARGE, END_CRYSTAL, LIGHTNING_BOLT, ARMOR_STAND, UNKNOWN -> false;
            default -> true;
        };
    }
    public boolean isHostile() {
        return switch (this) {
            case ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, PHANTOM, WITCH, SLIME, BLAZE, GHAST, WITHER, ENDER_DRAGON -> true;
            default -> false;
        };
    }
}
