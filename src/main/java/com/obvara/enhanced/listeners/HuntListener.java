package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Rules of the Hunt Event while a hunt is active:
 *
 *   Invisibility potion effects -> blocked
 *   Heads, skulls and carved pumpkins placed into armour slots -> blocked
 *
 * Join and quit are forwarded to HuntManager.
 */
public class HuntListener implements Listener {

    private final EventsEnhanced plugin;

    public HuntListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // ── Join / quit ──────────────────────────────────────────────────────────

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Called regardless of whether a hunt is active.
        plugin.getHuntManager().onPlayerJoin(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getHuntManager().onPlayerQuit(event.getPlayer());
    }

    // ── Block invisibility potion effects (all players) ──────────────────────

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPotionEffect(EntityPotionEffectEvent event) {
        // The active check comes first so that no rules apply outside a hunt. Once a hunt is
        // active, the rule covers every player.
        if (!plugin.getHuntManager().isActive()) return;
        if (!(event.getEntity() instanceof Player player)) return;

        PotionEffect newEffect = event.getNewEffect();
        // A null new effect means an effect is being removed or cleared. That is never blocked.
        if (newEffect == null) return;

        if (newEffect.getType().equals(PotionEffectType.INVISIBILITY)) {
            event.setCancelled(true);
            Msg.send(player,
                plugin.prefix() + "&cYou can't turn invisible during a Hunt Event!");
        }
    }

    // ── Block invisibility-hiding armour (all players) ───────────────────────

    /**
     * Blocks placing a head, skull or carved pumpkin from the cursor, or by a
     * shift-click, into an armour slot.
     */
    @EventHandler
    public void onArmorEquip(InventoryClickEvent event) {
        if (!plugin.getHuntManager().isActive()) return;
        if (!(event.getWhoClicked() instanceof Player)) return;
        // A shift-click in the player's own inventory puts a head into an empty helmet slot.
        // Hotbar-swap equips are not examined here.
        boolean shiftEquip = event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
            && event.getView().getType() == InventoryType.CRAFTING
            && event.getSlotType() != InventoryType.SlotType.ARMOR
            && event.getWhoClicked().getInventory().getHelmet() == null;
        if (event.getSlotType() != InventoryType.SlotType.ARMOR && !shiftEquip) return;

        ItemStack item = shiftEquip ? event.getCurrentItem() : event.getCursor();
        // Only the cursor or shift-clicked item is checked. The item already in the slot is ignored.
        if (item == null) return;
        if (!isHead(item.getType())) return;

        event.setCancelled(true);
        Msg.send(event.getWhoClicked(), plugin.prefix() +
            (item.getType() == Material.CARVED_PUMPKIN
                ? "&cYou can't hide from the locator bar during a Hunt Event!"
                : "&cYou can't wear heads during a Hunt Event!"));
    }

    private static boolean isHead(Material m) {
        String n = m.name();
        // Name suffixes cover every head or skull material, such as PLAYER_HEAD or SKELETON_SKULL.
        // The carved pumpkin is listed explicitly because its name does not match.
        return n.endsWith("_HEAD") || n.endsWith("_SKULL") || m == Material.CARVED_PUMPKIN;
    }
}
