/*
 * Wraps SerializationUtil's Base64 item conversion. Any RuntimeException it throws, such as
 * IllegalArgumentException on undecodable text, reaches callers as a checked IOException that
 * keeps the cause.
 */
package com.obvara.enhanced.util;

import java.io.IOException;

import org.bukkit.inventory.ItemStack;

/** Inventory contents as Base64 text for stored kits; empty slots come back as null. */
public final class ItemSerialization {

    private ItemSerialization() {}

    public static String serialize(ItemStack[] items) throws IOException {
        try {
            return SerializationUtil.itemStackArrayToBase64(items);
        } catch (RuntimeException e) {
            throw new IOException("Could not serialize items", e);
        }
    }

    /**
     * A null string gives back null rather than an exception, because the delegate returns null
     * for null.
     */
    public static ItemStack[] deserialize(String data) throws IOException {
        try {
            return SerializationUtil.itemStackArrayFromBase64(data);
        } catch (RuntimeException e) {
            throw new IOException("Could not read stored items", e);
        }
    }
}
