/*
 * Enforces item restrictions by handling Bukkit events and asking the plugin's item, combat and
 * crown managers whether each action is allowed. A denied action is blocked either by cancelling
 * the event or by clearing a prepared result slot, and most denials also send the player a
 * prefixed message. Most handlers first check the ee.item.bypass permission and whether item
 * restrictions are enabled. The combat-armour and combat-disabled-item checks run even when
 * restrictions are off. Two handlers listen to InventoryClickEvent at the same priority; because
 * both use ignoreCancelled, once either one cancels a click the other one skips it.
 */
package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * ItemListener — enforces item restrictions:
 *   • carry limits on pickup and inventory clicks
 *   • item cooldowns (consume, interact, totems)
 *   • items and armour disabled while combat-tagged
 *   • netherite armour / tools and enchantment limits
 *   • items blocked from ender chests
 *   • helmet block for the crown holder
 */
public class ItemListener implements Listener {

    /**
     * Gives access to the managers and config; every handler reads them at event time instead of
     * caching their state.
     */
    private final EventsEnhanced plugin;

    public ItemListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    // ── Item pickup: carry-limit ─────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(org.bukkit.event.entity.EntityPickupItemEvent event) {
        // Non-player entities such as mobs are never limited (next line), and disabled
        // restrictions skip the check entirely.
        if (!plugin.getItemManager().isEnabled()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.hasPermission("ee.item.bypass")) return;

        ItemStack stack = event.getItem().getItemStack();
        Material  type  = stack.getType();

        // The whole stack amount is passed, and a refusal cancels the pickup as a whole, so this
        // handler never takes only part of a stack.
        if (!plugin.getItemManager().checkCarryLimit(player, type, stack.getAmount())) {
            event.setCancelled(true);
        }
    }

    // ── Inventory clicks: combat armour + carry-limit ────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // Runs before the enabled and bypass checks of this method, so combat armour stays blocked
        // even when item restrictions are off; the helper does its own bypass check.
        if (shouldBlockCombatArmorEquip(event)) {
            event.setCancelled(true);
            Msg.send(event.getWhoClicked(), plugin.prefix() +
                "&cThat armor cannot be equipped while you are in combat.");
            // Returning here means the click is judged once and the player gets only one message.
            return;
        }

        if (!plugin.getItemManager().isEnabled()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("ee.item.bypass")) return;

        // 1) Crafting / smithing / anvil result click
        if (event.getSlotType() == InventoryType.SlotType.RESULT) {
            ItemStack result = event.getCurrentItem();
            if (result != null && result.getType() != Material.AIR) {
                // A shift-click can craft several results at once, and the event does not give
                // that total, so only the type is checked; a plain click takes exactly the shown
                // result, so its amount is passed.
                if (event.isShiftClick()) {
                    // Shift-click can take several results at once; block it
                    // when it would exceed the carry limit.
                    if (plugin.getItemManager().wouldExceedCarryLimit(player, result.getType())) {
                        event.setCancelled(true);
                        Msg.send(player, plugin.prefix()
                            + "&cCollect that one at a time — you're near your carry limit for &e"
                            + result.getType().name().replace("_", " ").toLowerCase() + "&c.");
                        return;
                    }
                } else {
                    if (!plugin.getItemManager().checkCarryLimit(player, result.getType(), result.getAmount())) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }

        // 2) Move-to-other-inventory
        if (event.getAction() == org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY
            && event.getClickedInventory() != null
            && !event.getClickedInventory().equals(player.getInventory())
            && event.getSlotType() != InventoryType.SlotType.RESULT) {
            // Branch 2: a shift-click inside a container (not the player's own inventory) that
            // moves the whole clicked stack toward the player; result slots are left to branch 1.
            ItemStack item = event.getCurrentItem();
            if (item != null && item.getType() != Material.AIR) {
                if (!plugin.getItemManager().checkCarryLimit(player, item.getType(), item.getAmount())) {
                    event.setCancelled(true);
                    return;
                }
            }
        }

        // 3) Cursor placed into player inventory
        if (event.getClickedInventory() != null
            && event.getClickedInventory().equals(player.getInventory())) {
            // Branch 3: any click in the player's own inventory with a non-empty cursor is checked
            // against the full cursor amount, even a right-click that would place a single item.
            ItemStack cursor = event.getCursor();
            if (cursor != null && cursor.getType() != Material.AIR
                && !plugin.getItemManager().checkCarryLimit(player, cursor.getType(), cursor.getAmount())) {
                event.setCancelled(true);
            }
        }

    }

    // ── PlayerItemConsumeEvent: cooldowns ────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!plugin.getItemManager().isEnabled()) return;
        Player player = event.getPlayer();
        if (player.hasPermission("ee.item.bypass")) return;

        Material type = event.getItem().getType();
        // The check and the start of the cooldown happen in one call; a refusal cancels the eat or
        // drink, so the item is not used up.
        if (!plugin.getItemManager().checkAndApplyCooldown(player, type)) {
            event.setCancelled(true);
        }
    }

    // ── PlayerInteractEvent: combat-disabled items / armour, cooldowns ───────

    // Not ignoreCancelled: a click into the air arrives cancelled, as it has no block to use, and
    // still uses the item. Only a denied item use is skipped.
    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        // DENY means item use was already refused by another handler, so there is nothing to
        // restrict.
        if (event.useItemInHand() == Event.Result.DENY) return;
        Player player = event.getPlayer();
        if (player.hasPermission("ee.item.bypass")) return;

        ItemStack item = event.getItem();
        if (item == null) return;
        Material type = item.getType();

        // Armour is tested before the general combat-disabled check so that it gets the armour
        // message instead of the generic one.
        if (plugin.getCombatManager().isTagged(player)
            && plugin.getItemManager().isDisabledInCombat(type)
            && plugin.getItemManager().isCombatDisabledArmorSlot(type)) {
            event.setCancelled(true);
            Msg.send(player, plugin.prefix() + "&cThat armor cannot be equipped while you are in combat.");
            return;
        }

        // Combat-disabled items are checked whether or not the item
        // restrictions are enabled.
        if (plugin.getCombatManager().isTagged(player)
            && plugin.getItemManager().isDisabledInCombat(type)) {
            event.setCancelled(true);
            // Example: a tagged player right-clicking ENDER_PEARL, if listed, is told "ender pearl
            // is disabled in combat."
            Msg.send(player, plugin.prefix() + "&c" + type.name().replace("_", " ").toLowerCase() + " is disabled in combat.");
            return;
        }

        // Cooldowns below apply only while item restrictions are enabled.
        if (!plugin.getItemManager().isEnabled()) return;

        // Skip drinkable / eat-able types — onConsume handles them
        if (isHandledByConsumeEvent(type)) return;

        if (!plugin.getItemManager().checkAndApplyCooldown(player, type)) {
            event.setCancelled(true);
        }
    }

    // ── Totem of Undying cooldown ────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTotemResurrect(org.bukkit.event.entity.EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.getItemManager().isEnabled()) return;
        if (player.hasPermission("ee.item.bypass")) return;

        EquipmentSlot slot = player.getInventory().getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING
            ? EquipmentSlot.HAND : EquipmentSlot.OFF_HAND;
        // Cancel the resurrection while the totem is on cooldown.
        if (!plugin.getItemManager().checkAndApplyCooldown(player, Material.TOTEM_OF_UNDYING)) {
            // A cancelled resurrection means the totem does not save the player.
            event.setCancelled(true);
        }
    }

    /**
     * Edible items, potions, milk and honey bottles reach onConsume when finished, so skipping
     * them here means one eat or drink passes through checkAndApplyCooldown only once; splash and
     * lingering potions are not listed and so are timed here.
     */
    private boolean isHandledByConsumeEvent(Material type) {
        return type.isEdible()
            || type == Material.POTION
            || type == Material.MILK_BUCKET
            || type == Material.HONEY_BOTTLE;
    }

    // ── Dispenser auto-equip (combat armour / crown helmet block) ────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDispenserEquip(org.bukkit.event.block.BlockDispenseArmorEvent event) {
        // Dispenser equips check neither the bypass permission nor whether item restrictions are
        // enabled.
        if (!(event.getTargetEntity() instanceof Player player)) return;
        Material type = event.getItem().getType();

        // Only the armour-slot test is used here; any armour type it reports is blocked for a
        // tagged player.
        if (plugin.getCombatManager().isTagged(player) && plugin.getItemManager().isCombatDisabledArmorSlot(type)) {
            event.setCancelled(true);
            Msg.send(player, plugin.prefix() + "&cThat armor cannot be equipped while you are in combat.");
            return;
        }

        // The crown helmet block applies only while a crown event runs and the manager flags this
        // player; the message text comes from config, with a built-in default.
        if (!plugin.getCrownManager().isActive()) return;
        if (!plugin.getCrownManager().isHolderHelmBlocked(player)) return;
        if (plugin.getCrownManager().isHelmBlocked(type)) {
            event.setCancelled(true);
            Msg.send(player, plugin.prefix() + plugin.getConfig()
                .getString("crown.messages.pumpkin-blocked", "&cYou cannot wear that on your head while holding the crown!"));
        }
    }

    // ── Smithing / anvil / enchanting block ──────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSmithing(org.bukkit.event.inventory.PrepareSmithingEvent event) {
        if (!plugin.getItemManager().isEnabled()) return;
        ItemStack result = event.getResult();
        if (result == null || result.getType() == Material.AIR) return;

        // The tests are tried in order and the first match clears the result: netherite armour,
        // then netherite tools, then enchantments.
        Material type = result.getType();
        if (plugin.getItemManager().isNetheriteArmor(type)
            && !plugin.getItemManager().isNetheriteArmorEnabled()) {
            // A null result leaves the smithing output slot empty, so there is nothing to take.
            event.setResult(null);
        } else if (plugin.getItemManager().isNetheriteTool(type)
            && !plugin.getItemManager().isNetheriteToolsEnabled()) {
            event.setResult(null);
        } else if (!plugin.getItemManager().areEnchantmentsAllowed(result)) {
            event.setResult(null);
        }
    }

    /**
     * Only enchantments are checked on anvil results; the material is not, and an anvil with no
     * result is left alone.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onAnvilPrepare(org.bukkit.event.inventory.PrepareAnvilEvent event) {
        if (!plugin.getItemManager().isEnabled()) return;
        ItemStack result = event.getResult();
        if (result == null) return;
        if (!plugin.getItemManager().areEnchantmentsAllowed(result)) {
            event.setResult(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEnchantPrepare(org.bukkit.event.enchantment.PrepareItemEnchantEvent event) {
        if (!plugin.getItemManager().isEnabled()) return;
        // Cancel the whole event if any offered enchantment isn't allowed.
        org.bukkit.enchantments.EnchantmentOffer[] offers = event.getOffers();
        // Each offer is checked by enchantment and level; null entries are empty offer slots.
        if (offers == null) return;
        for (org.bukkit.enchantments.EnchantmentOffer offer : offers) {
            if (offer == null) continue;
            if (!plugin.getItemManager().isEnchantmentAllowed(
                offer.getEnchantment(), offer.getEnchantmentLevel())) {
                // Cancelling the event removes every offer, not just the disallowed one.
                event.setCancelled(true);
                return;
            }
        }
    }

    // ── Ender chest – blocked items
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEnderchestClick(InventoryClickEvent event) {
        if (!plugin.getItemManager().isEnabled()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("ee.item.bypass")) return;

        // A click outside any inventory has no clicked inventory and cannot store anything.
        if (event.getClickedInventory() == null) return;
        // A shift-click in the player's own inventory moves the item into the open ender chest.
        boolean shiftIn = event.getAction() == org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY
            && event.getView().getTopInventory().getType() == InventoryType.ENDER_CHEST
            && event.getClickedInventory() != event.getView().getTopInventory();
        // Passes only a direct click in the ender chest or a shift-click into it from below.
        if (event.getClickedInventory().getType() != InventoryType.ENDER_CHEST && !shiftIn) return;

        // The cursor placed into the ender chest, or the shift-clicked item.
        ItemStack item = shiftIn ? event.getCurrentItem() : event.getCursor();
        if (item == null || item.getType() == Material.AIR) return;
        // Example: dropping a blocked item from the cursor onto an ender chest slot cancels the
        // click and the item stays on the cursor.
        if (plugin.getItemManager().isEnderChestBlocked(item.getType())) {
            event.setCancelled(true);
            Msg.send(player, plugin.prefix() + "&cThat item cannot be stored in an ender chest.");
        }
    }

    /**
     * Decides whether a click would equip combat-disabled armour for a combat-tagged player
     * without the bypass permission.
     */
    private boolean shouldBlockCombatArmorEquip(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return false;
        if (player.hasPermission("ee.item.bypass") || !plugin.getCombatManager().isTagged(player)) return false;

        // The item being equipped: cursor, shift-clicked item or hotbar-swap item
        ItemStack candidate = event.getCursor();
        // The cursor is preferred; when it is empty, the shift-clicked item or the hotbar item
        // being swapped is used instead.
        if (candidate == null || candidate.getType().isAir()) {
            if (event.getAction() == org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                candidate = event.getCurrentItem();
            } else if (event.getAction() == org.bukkit.event.inventory.InventoryAction.HOTBAR_SWAP
                && event.getHotbarButton() >= 0) {
                candidate = player.getInventory().getItem(event.getHotbarButton());
            }
        }
        if (candidate == null || candidate.getType().isAir()) return false;
        // Items that are not combat-disabled armour are never blocked here, wherever they are
        // clicked.
        if (!plugin.getItemManager().isCombatDisabledArmorSlot(candidate.getType())) return false;
        // Raw slots 5–8 are the armour slots of the player's own inventory view. Shift-clicking any
        // armour piece is blocked too, whether or not it would land in an armour slot.
        return event.getSlotType() == InventoryType.SlotType.ARMOR
            || (event.getView().getType() == InventoryType.CRAFTING && event.getRawSlot() >= 5 && event.getRawSlot() <= 8)
            || event.getAction() == org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY;
    }

}
