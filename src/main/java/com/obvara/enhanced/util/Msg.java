/*
 * Converts text between &-coded strings, MiniMessage and Adventure components, and delivers it to
 * chat, action bars, titles, item names, lore and inventory titles. Three boolean flags, probed
 * once by reflection when the class initialises, choose between the server's Component-based
 * methods and section-coded string fallbacks. Each fallback serializes through LEGACY_OUT, so
 * getLore can read back what setLore wrote. Raw-string entry points first build a component with
 * component() and then hand it to sendComponent or title. Small helpers format durations and
 * divider lines.
 */
package com.obvara.enhanced.util;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/** Message helpers for legacy &-style text, with MiniMessage support. */
public final class Msg {
    /**
     * LEGACY parses incoming &-codes plus hex colours for component(); LEGACY_OUT writes §-coded
     * strings for the older string-based server methods.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder().character('&').hexColors().build();
    private static final LegacyComponentSerializer LEGACY_OUT = LegacyComponentSerializer.legacySection();
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    // ── Version-compat feature detection ─────────────────────────────────────
    // Runtime reflection picks the Component-based APIs where the server has
    // them and falls back to section-coded legacy strings otherwise.

    /** CommandSender.sendMessage(Component) exists. */
    private static final boolean HAS_ADVENTURE_MESSAGING = detectAdventureMessaging();

    /**
     * getMethod throws NoSuchMethodException when the overload is absent, so the flag is false
     * there; the result is fixed for the life of the class.
     */
    private static boolean detectAdventureMessaging() {
        try {
            CommandSender.class.getMethod("sendMessage", Component.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    private Msg() {}

    /** Sends a component via Adventure, or downgrades to a section-legacy string. */
    public static void sendComponent(CommandSender sender, Component comp) {
        // The same flag also gates sendActionBar and title, since those Component methods are
        // assumed to arrive with it.
        if (HAS_ADVENTURE_MESSAGING) {
            sender.sendMessage(comp);
        } else {
            // The legacy format cannot carry click or hover events, so prompts built by
            // sendAcceptDenyPrompt arrive as plain coloured text on this path.
            sender.sendMessage(LEGACY_OUT.serialize(comp));
        }
    }

    /** ItemMeta.displayName(Component) exists. */
    private static final boolean HAS_ITEM_META_COMPONENTS = detectItemMetaComponents();

    /** The Component-title createInventory overloads exist. */
    private static final boolean HAS_INVENTORY_COMPONENT_TITLE = detectInventoryComponentTitle();

    private static boolean detectItemMetaComponents() {
        try {
            ItemMeta.class.getMethod("displayName", Component.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    private static boolean detectInventoryComponentTitle() {
        try {
            // Both the size-based and the InventoryType-based overloads must exist; if either is
            // missing, both createInventory variants fall back to string titles.
            Bukkit.class.getMethod("createInventory", InventoryHolder.class, int.class, Component.class);
            Bukkit.class.getMethod("createInventory", InventoryHolder.class, InventoryType.class, Component.class);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        }
    }

    /** Sets an item meta display name, choosing Component or legacy-string API by version. */
    public static void setDisplayName(ItemMeta meta, Component name) {
        if (HAS_ITEM_META_COMPONENTS) {
            meta.displayName(name);
        } else {
            meta.setDisplayName(LEGACY_OUT.serialize(name));
        }
    }

    /** Sets an item meta lore, choosing Component or legacy-string API by version. */
    public static void setLore(ItemMeta meta, List<Component> lines) {
        if (HAS_ITEM_META_COMPONENTS) {
            meta.lore(lines);
        } else {
            // Each lore line is serialized separately, keeping one string per line.
            meta.setLore(lines.stream().map(LEGACY_OUT::serialize).collect(Collectors.toList()));
        }
    }

    /** Reads an item meta lore as components, choosing Component or legacy-string API by version. */
    public static List<Component> getLore(ItemMeta meta) {
        if (HAS_ITEM_META_COMPONENTS) {
            List<Component> lore = meta.lore();
            // A null lore becomes an immutable empty list, so callers must copy it before adding
            // lines.
            return lore == null ? List.of() : lore;
        }
        List<String> legacy = meta.getLore();
        // Legacy lore is stored section-coded, as setLore writes it.
        return legacy == null ? List.of() : legacy.stream().map(LEGACY_OUT::deserialize).collect(Collectors.toList());
    }

    /** Creates a chest GUI, choosing the Component or legacy-string title API by version. */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (HAS_INVENTORY_COMPONENT_TITLE) {
            return Bukkit.createInventory(holder, size, title);
        }
        return Bukkit.createInventory(holder, size, LEGACY_OUT.serialize(title));
    }

    /** Creates a chest GUI from legacy &-style title text. */
    public static Inventory createInventory(InventoryHolder holder, int size, String titleRaw) {
        // The raw title goes through component(), so &-codes and hex colours are honoured before
        // the version choice is made.
        return createInventory(holder, size, component(titleRaw));
    }

    /** Creates a typed GUI (e.g. HOPPER), choosing the Component or legacy-string title API by version. */
    public static Inventory createInventory(InventoryHolder holder, InventoryType type, Component title) {
        if (HAS_INVENTORY_COMPONENT_TITLE) {
            return Bukkit.createInventory(holder, type, title);
        }
        return Bukkit.createInventory(holder, type, LEGACY_OUT.serialize(title));
    }

    /** Sends an action-bar component, degrading to chat on pre-Adventure servers. */
    public static void sendActionBar(Player player, Component comp) {
        if (HAS_ADVENTURE_MESSAGING) {
            player.sendActionBar(comp);
        } else {
            // On older servers the text shows as an ordinary chat message, not above the hotbar.
            player.sendMessage(LEGACY_OUT.serialize(comp));
        }
    }

    /** Legacy colour-code string conversion (console output, item names). */
    public static String c(String raw) {
        // Unlike component(), this returns a §-coded String; null input yields an empty string.
        return raw == null ? "" : ChatColor.translateAlternateColorCodes('&', raw);
    }

    /** Deserializes legacy &-coded text, including hex colours. */
    public static Component component(String raw) {
        // Null yields an empty component, so callers may pass unset config values without a check.
        if (raw == null) return Component.empty();
        return LEGACY.deserialize(raw);
    }

    /** Deserializes MiniMessage text. */
    public static Component mm(String miniMessage) {
        if (miniMessage == null) return Component.empty();
        // Only MiniMessage tags are parsed here; &-codes are left as literal text.
        return MINI.deserialize(miniMessage);
    }

    public static void send(CommandSender sender, String raw) {
        sendComponent(sender, component(raw));
    }

    public static void broadcast(String raw) {
        Component comp = component(raw);
        // The console receives the message as well, which is the only difference from
        // broadcastPlayers.
        sendComponent(Bukkit.getConsoleSender(), comp);
        // The component is built once and reused for every recipient.
        for (Player p : Bukkit.getOnlinePlayers()) sendComponent(p, comp);
    }

    public static void broadcastPlayers(String raw) {
        Component comp = component(raw);
        for (Player p : Bukkit.getOnlinePlayers()) sendComponent(p, comp);
    }

    public static void sendAcceptDenyPrompt(Player target, String baseMessageRaw, String acceptCommand, String denyCommand) {
        // The appended space keeps the message text from running into the [ACCEPT] button.
        Component base = component(baseMessageRaw + " ");
        // Clicking asks the client to run acceptCommand; the hover text shows that command in
        // white.
        Component accept = Component.text("[ACCEPT]")
                .color(NamedTextColor.GREEN)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand(acceptCommand))
                .hoverEvent(HoverEvent.showText(component("&aClick to run &f" + acceptCommand)));
        Component spacer = Component.text("  ");
        Component deny = Component.text("[DENY]")
                .color(NamedTextColor.RED)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand(denyCommand))
                .hoverEvent(HoverEvent.showText(component("&cClick to run &f" + denyCommand)));
        // Message, accept button, two-space spacer and deny button are sent as one line.
        sendComponent(target, base.append(accept).append(spacer).append(deny));
    }

    public static void title(Player player, String titleRaw, String subtitleRaw, int fadeInTicks, int stayTicks, int fadeOutTicks) {
        if (HAS_ADVENTURE_MESSAGING) {
            // Tick counts become milliseconds at 50 ms per tick, e.g. fadeIn 10, stay 70, fadeOut
            // 20 give 500, 3500 and 1000 ms.
            Title.Times times = Title.Times.times(Duration.ofMillis(fadeInTicks * 50L), Duration.ofMillis(stayTicks * 50L), Duration.ofMillis(fadeOutTicks * 50L));
            player.showTitle(Title.title(component(titleRaw), component(subtitleRaw), times));
        } else {
            // The string API takes tick counts directly, so no conversion is needed here.
            player.sendTitle(LEGACY_OUT.serialize(component(titleRaw)), LEGACY_OUT.serialize(component(subtitleRaw)),
                    fadeInTicks, stayTicks, fadeOutTicks);
        }
    }

    public static void broadcastTitle(String titleRaw, String subtitleRaw, int fadeIn, int stay, int fadeOut) {
        // Each player gets the same text, but title() parses the raw strings again per player.
        for (Player p : Bukkit.getOnlinePlayers()) title(p, titleRaw, subtitleRaw, fadeIn, stay, fadeOut);
    }

    public static String formatTime(long seconds) {
        // Minutes are not capped at 59: 125 gives "02:05" and 3725 gives "62:05".
        long m = seconds / 60, s = seconds % 60;
        return String.format("%02d:%02d", m, s);
    }

    public static String formatTimeHuman(long seconds) {
        // Zero or negative input yields "0s" rather than an empty string.
        if (seconds <= 0) return "0s";
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(h).append("h ");
        if (m > 0) sb.append(m).append("m ");
        // Seconds are shown only when there are no hours: 3725 gives "1h 2m", 90 gives "1m 30s",
        // and 3600 gives "1h " trimmed to "1h".
        if (s > 0 && h == 0) sb.append(s).append("s");
        return sb.toString().trim();
    }

    /**
     * A negative count is clamped to 0, since String.repeat throws IllegalArgumentException on
     * negatives.
     */
    public static String repeat(char c, int n) { return String.valueOf(c).repeat(Math.max(0, n)); }

    /**
     * The colour code is prefixed as given, e.g. "&7", so the result still needs c() or
     * component() before display.
     */
    public static String line(String colour) { return colour + repeat('─', 50); }
}
