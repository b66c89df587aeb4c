// Stand-in host: an inventory that holds the items put in it. PlayerInv is a player's: 36 storage
// slots, then boots, leggings, chestplate, helmet and the off hand.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandinInventory implements Inventory, BrewerInventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    StandinInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        if (type == InventoryType.CHEST && (size % 9 != 0 || size <= 0 || size > 54))
            throw new IllegalArgumentException("Chest inventory size has to be a multiple of 9, and between 9 and 54 (got " + size + ")");
        this.items = new ItemStack[size]; this.holder = holder; this.type = type; this.title = title;
    }

    public String getTitle() { return title; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int i) { return items[i]; }
    @Override public void setItem(int i, ItemStack s) { items[i] = s == null || s.getType().isAir() ? null : s; }

    protected int storageSize() { return items.length; }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < add.length; k++) {
            ItemStack s = add[k];
            // A null entry is skipped here, whereas Bukkit's addItem rejects a null item with an
            // IllegalArgumentException.
            if (s == null) continue;
            int amount = s.getAmount();
            int max = s.getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(s) && items[i].getAmount() < max) {
                    int put = Math.min(amount, max - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + put);
                    amount -= put;
                }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] == null) {
                    ItemStack c = s.clone();
                    c.setAmount(Math.min(amount, max));
                    items[i] = c;
                    amount -= c.getAmount();
                }
            }
            if (amount > 0) { ItemStack r = s.clone(); r.setAmount(amount); left.put(k, r); }
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int k = 0; k < remove.length; k++) {
            ItemStack s = remove[k];
            int amount = s.getAmount();
            for (int i = 0; i < items.length && amount > 0; i++) {
                if (items[i] != null && items[i].isSimilar(s)) {
                    int take = Math.min(amount, items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() - take);
                    if (items[i].getAmount() <= 0) items[i] = null;
                    amount -= take;
                }
            }
            if (amount > 0) { ItemStack r = s.clone(); r.setAmount(amount); left.put(k, r); }
        }
        return left;
    }

    @Override public ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }
    @Override public void setContents(ItemStack[] c) {
        if (c.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + c.length + "); expected " + items.length + " or less");
        Arrays.fill(items, null);
        for (int i = 0; i < c.length; i++) setItem(i, c[i]);
    }
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(items, storageSize()); }
    @Override public void setStorageContents(ItemStack[] c) { for (int i = 0; i < storageSize(); i++) setItem(i, i < c.length ? c[i] : null); }
    @Override public boolean contains(Material m) { return first(m) >= 0; }
    @Override public boolean contains(Material m, int amount) {
        int n = 0;
        for (ItemStack s : items) if (s != null && s.getType() == m) n += s.getAmount();
        return n >= amount;
    }
    @Override public boolean containsAtLeast(ItemStack item, int amount) {
        int n = 0;
        for (ItemStack s : items) if (s != null && s.isSimilar(item)) n += s.getAmount();
        return n >= amount;
    }
    @Override public void remove(Material m) { for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) items[i] = null; }
    @Override public void remove(ItemStack item) { for (int i = 0; i < items.length; i++) if (item.equals(items[i])) items[i] = null; }
    @Override public int first(Material m) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) return i;
        return -1;
    }
    @Override public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }
    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(s -> s == null); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public void clear(int i) { items[i] = null; }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public Location getLocation() { return holder instanceof org.bukkit.block.BlockState b ? b.getLocation() : null; }
    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
    /**
     * These brewing accessors read slots 3 and 4 of any inventory here, whatever its type, while
     * Bukkit only offers a BrewerInventory for a brewing stand.
     */
    @Override public ItemStack getIngredient() { return items[3]; }
    @Override public void setIngredient(ItemStack s) { setItem(3, s); }
    @Override public ItemStack getFuel() { return items[4]; }
    @Override public void setFuel(ItemStack s) { setItem(4, s); }

    /** A player's inventory. */
    static final class PlayerInv extends StandinInventory implements PlayerInventory {
        private final HumanEntity owner;
        private int held;
        PlayerInv(HumanEntity owner) { super(owner, InventoryType.PLAYER, 41, "Inventory"); this.owner = owner; }
        @Override protected int storageSize() { return 36; }
        @Override public HumanEntity getHolder() { return owner; }
        @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
        @Override public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) setItem(36 + i, i < a.length ? a[i] : null); }
        @Override public ItemStack[] getExtraContents() { return new ItemStack[] {items[40]}; }
        @Override public int getHeldItemSlot() { return held; }
        /**
         * Any number is stored here, whereas Bukkit rejects a slot outside 0 to 8 with an
         * IllegalArgumentException.
         */
        @Override public void setHeldItemSlot(int s) { held = s; }
        private static int slot(EquipmentSlot s, int held) {
            return switch (s) { case HAND -> held; case OFF_HAND -> 40; case FEET -> 36; case LEGS -> 37; case CHEST -> 38; case HEAD, BODY -> 39; };
        }
        @Override public ItemStack getItem(EquipmentSlot s) { ItemStack i = getItem(slot(s, held)); return i == null ? new ItemStack(Material.AIR) : i; }
        @Override public void setItem(EquipmentSlot s, ItemStack i) { setItem(slot(s, held), i); }
        @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
        @Override public void setItemInMainHand(ItemStack i) { setItem(EquipmentSlot.HAND, i); }
        @Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
        @Override public void setItemInOffHand(ItemStack i) { setItem(EquipmentSlot.OFF_HAND, i); }
        @Override public ItemStack getHelmet() { return items[39]; }
        @Override public void setHelmet(ItemStack i) { setItem(39, i); }
        @Override public ItemStack getChestplate() { return items[38]; }
        @Override public void setChestplate(ItemStack i) { setItem(38, i); }
        @Override public ItemStack getLeggings() { return items[37]; }
        @Override public void setLeggings(ItemStack i) { setItem(37, i); }
        @Override public ItemStack getBoots() { return items[36]; }
        @Override public void setBoots(ItemStack i) { setItem(36, i); }
    }
}
