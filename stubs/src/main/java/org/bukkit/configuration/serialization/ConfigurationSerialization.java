// Stand-in for the Bukkit API type org.bukkit.configuration.serialization.ConfigurationSerialization:
// turns the "==" maps that YAML holds back into objects.
package org.bukkit.configuration.serialization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Function<Map<String, Object>, ? extends ConfigurationSerializable>> TYPES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, String> ALIASES = new ConcurrentHashMap<>();
    static {
        register("org.bukkit.inventory.ItemStack", org.bukkit.inventory.ItemStack.class, org.bukkit.inventory.ItemStack::deserialize);
        register("ItemMeta", standin.ItemMetaImpl.class, standin.ItemMetaImpl::deserialize);
        register("org.bukkit.Location", org.bukkit.Location.class, org.bukkit.Location::deserialize);
        register("PotionEffect", org.bukkit.potion.PotionEffect.class, org.bukkit.potion.PotionEffect::deserialize);
    }
    private ConfigurationSerialization() {}

    public static <T extends ConfigurationSerializable> void register(String alias, Class<T> type, Function<Map<String, Object>, ? extends T> factory) {
        TYPES.put(alias, factory);
        ALIASES.put(type, alias);
    }

    public static String getAlias(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String a = ALIASES.get(c);
            if (a != null) return a;
        }
        return type.getName();
    }

    public static ConfigurationSerializable deserializeObject(Map<String, Object> args) {
        var f = TYPES.get(String.valueOf(args.get(SERIALIZED_TYPE_KEY)));
        // A missing or unknown type key gives null in this stub; Bukkit throws an
        // IllegalArgumentException.
        return f == null ? null : f.apply(args);
    }
}
