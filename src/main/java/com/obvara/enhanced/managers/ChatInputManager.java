package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Takes a player's next chat line as the answer to a prompt; the line never reaches public chat.
 * At most one pending prompt per player, and a newer request replaces the older one.
 */
@SuppressWarnings("deprecation")
public final class ChatInputManager implements Listener {

    private final EventsEnhanced plugin;
    // Written on the server thread, read and cleared on the async chat thread.
    private final Map<UUID, Consumer<String>> pending = new ConcurrentHashMap<>();

    public ChatInputManager(EventsEnhanced plugin) {
        this.plugin = plugin;
        // Registers itself, as SignInputManager does; EventsEnhanced only constructs it.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void requestInput(Player player, String prompt, Consumer<String> onInput) {
        pending.put(player.getUniqueId(), onInput);
        player.closeInventory();
        Msg.send(player, prompt);
        Msg.send(player, "&7Type &fcancel &7to abort.");
    }

    // LOWEST so the answer is taken before team chat, mute checks or the Discord relay see it.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        Consumer<String> onInput = pending.remove(player.getUniqueId());
        if (onInput == null) return;
        event.setCancelled(true);
        String text = event.getMessage().trim();
        // Callers open menus and change state, so the answer is handled on the server thread.
        SchedulerBridge.runAtEntity(plugin, player, () -> onInput.accept(text));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { pending.remove(event.getPlayer().getUniqueId()); }
}
