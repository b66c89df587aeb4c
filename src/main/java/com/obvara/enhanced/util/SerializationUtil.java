/*
 * Turns item arrays and locations into Base64 strings by setting them in a fresh
 * YamlConfiguration, saving it to text and encoding its UTF-8 bytes; reading reverses these steps.
 * Arrays store a size key plus one items.<index> entry for each non-null slot, so both length and
 * slot positions survive.
 */
package com.obvara.enhanced.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Item stacks and locations as Base64 text, through Bukkit's YAML serialization. Null in gives
 * null out; undecodable text throws IllegalArgumentException.
 */
public final class SerializationUtil {

    private SerializationUtil() {}

    /** Empty slots are left out and come back as null at the same index. */
    public static String itemStackArrayToBase64(ItemStack[] items) {
        if (items == null) return null;
        YamlConfiguration yaml = new YamlConfiguration();
        // The length is stored on its own because empty slots are not written. For example, a
        // 3-slot array with only slot 1 filled saves size 3 and items.1.
        yaml.set("size", items.length);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) yaml.set("items." + i, items[i]);
        }
        return encode(yaml);
    }

    public static ItemStack[] itemStackArrayFromBase64(String data) {
        if (data == null) return null;
        YamlConfiguration yaml = decode(data);
        // A missing size key reads as 0, which gives an empty array.
        ItemStack[] items = new ItemStack[yaml.getInt("size")];
        for (int i = 0; i < items.length; i++) items[i] = yaml.getItemStack("items." + i);
        return items;
    }

    public static String locationToBase64(Location location) {
        if (location == null) return null;
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("location", location);
        return encode(yaml);
    }

    public static Location locationFromBase64(String data) {
        if (data == null) return null;
        return decode(data).getLocation("location");
    }

    private static String encode(YamlConfiguration yaml) {
        return Base64.getEncoder().encodeToString(yaml.saveToString().getBytes(StandardCharsets.UTF_8));
    }

    private static YamlConfiguration decode(String data) {
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.loadFromString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (InvalidConfigurationException e) {
            // Bad YAML is rethrown unchecked here. Malformed Base64 already fails with
            // IllegalArgumentException from the decoder.
            throw new IllegalArgumentException("Invalid serialized data", e);
        }
        return yaml;
    }
}
