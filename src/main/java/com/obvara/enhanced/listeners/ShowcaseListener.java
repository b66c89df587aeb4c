/*
 * Replaces chat messages containing showcase tokens with a rebuilt component in which each token
 * becomes a clickable, hoverable label, and broadcasts it to every online player through the
 * global scheduler. The original chat event is cancelled, so the server's normal chat format and
 * delivery are skipped for these messages.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Lets players display their inventory or held item in chat using {@code [inventory]} or
 * {@code [hand]} tokens. Clicking a token runs {@code /showcaseview} for that player.
 */
public final class ShowcaseListener implements Listener {

    private final EventsEnhanced plugin;

    public ShowcaseListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onAsyncChat(AsyncPlayerChatEvent event) {
        if (!plugin.getConfig().getBoolean("showcase.enabled", true)) return;

        Player player = event.getPlayer();
        String message = event.getMessage();
        // Messages without either token pass through normal chat unchanged.
        if (!message.contains("[inventory]") && !message.contains("[hand]")) return;

        // Cancelling suppresses the ordinary chat line; the rebuilt component sent below takes its
        // place and carries only the message text, not the chat format with the sender's name.
        event.setCancelled(true);

        Component output = Msg.component(message);

        if (message.contains("[inventory]")) {
            // matchLiteral replaces each occurrence of the token, so repeating it yields several
            // identical labels.
            output = output.replaceText(b -> b.matchLiteral("[inventory]")
                    .replacement(Component.text("[" + player.getName() + "'s Inventory]")
                            .color(NamedTextColor.AQUA)
                            .clickEvent(ClickEvent.runCommand("/showcaseview " + player.getUniqueId() + " inv"))
                            .hoverEvent(HoverEvent.showText(Msg.component(
                                    "&eClick to view " + player.getName() + "'s inventory")))));
        }

        if (message.contains("[hand]")) {
            ItemStack held = player.getInventory().getItemInMainHand();
            // Material names become lower-case words, e.g. DIAMOND_SWORD shows as diamond sword,
            // while air shows as empty hand.
            String itemLabel = held.getType() == Material.AIR ? "empty hand" : held.getType().name().toLowerCase().replace('_', ' ');
            output = output.replaceText(b -> b.matchLiteral("[hand]")
                    .replacement(Component.text("[" + player.getName() + "'s " + itemLabel + "]")
                            .color(NamedTextColor.AQUA)
                            .clickEvent(ClickEvent.runCommand("/showcaseview " + player.getUniqueId() + " hand"))
                            .hoverEvent(HoverEvent.showText(Msg.component(
                                    "&eClick to view " + player.getName() + "'s held item")))));
        }

        // An effectively final copy is needed because the lambda cannot capture the reassigned
        // output variable.
        Component finalOutput = output;
        // The chat event usually fires off the main thread, so sending to players is handed to the
        // global scheduler.
        SchedulerBridge.runGlobal(plugin, () -> {
            for (Player online : Bukkit.getOnlinePlayers()) {
                Msg.sendComponent(online, finalOutput);
            }
        });
    }
}
