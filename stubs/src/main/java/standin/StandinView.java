// Stand-in host: the view of an open inventory: the top inventory, then the player's 36 storage
// slots (raw slots count the top first, as on a real server).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Maps raw slots to the top inventory and then to the player's 36 storage slots; unlike Bukkit,
 * getSlotType reports RESULT only for slot 0 of workbench or crafting views and never reports
 * ARMOR, FUEL or CRAFTING.
 */
public class StandinView implements InventoryView {
    private final StandinPlayer player;
    private final Inventory top;

    StandinView(StandinPlayer player, Inventory top) { this.player = player; this.top = top; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }
    @Override public String getTitle() { return ((StandinInventory) top).getTitle(); }
    @Override public String getOriginalTitle() { return getTitle(); }
    @Override public Component title() { return net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection().deserialize(getTitle()); }
    @Override public Inventory getInventory(int raw) {
        if (raw < 0) return null;
        return raw < top.getSize() ? top : raw < top.getSize() + 36 ? getBottomInventory() : null;
    }
    @Override public int convertSlot(int raw) {
        if (raw < top.getSize()) return raw;
        int s = raw - top.getSize();
        return s < 27 ? s + 9 : s - 27;
    }
    @Override public InventoryType.SlotType getSlotType(int raw) {
        if (raw < 0) return InventoryType.SlotType.OUTSIDE;
        if (raw == 0 && (top.getType() == InventoryType.WORKBENCH || top.getType() == InventoryType.CRAFTING)) return InventoryType.SlotType.RESULT;
        if (raw < top.getSize()) return InventoryType.SlotType.CONTAINER;
        return convertSlot(raw) < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
    }
    @Override public ItemStack getItem(int raw) { Inventory i = getInventory(raw); return i == null ? null : i.getItem(convertSlot(raw)); }
    @Override public void setItem(int raw, ItemStack s) { Inventory i = getInventory(raw); if (i != null) i.setItem(convertSlot(raw), s); }
    @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
    @Override public void setCursor(ItemStack s) { player.setItemOnCursor(s); }
    @Override public int countSlots() { return top.getSize() + 36; }
    @Override public void close() { player.closeInventory(); }
}
