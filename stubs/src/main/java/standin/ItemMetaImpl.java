// Stand-in host: the item meta behind every ItemStack (the server's own implementation in a real
// server). One class holds what all metas share; nested kinds add potion, book, block-state,
// bundle and skull data, chosen by material as the real item factory does.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class ItemMetaImpl implements Damageable, ConfigurationSerializable {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    protected Material material;
    private Component displayName;
    private String itemName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private Integer customModelData;
    private Boolean glint;
    private Integer maxStack;
    private int damage;
    private DataContainer pdc = new DataContainer();

    protected ItemMetaImpl(Material material) { this.material = material; }

    public static ItemMetaImpl forMaterial(Material m) {
        String n = m.name();
        // Tipped arrows get plain meta here, although the real item factory gives them potion
        // meta.
        if (n.endsWith("POTION")) return new Potion(m);
        if (n.equals("WRITABLE_BOOK") || n.equals("WRITTEN_BOOK")) return new Book(m);
        if (n.endsWith("SHULKER_BOX") || n.equals("CHEST") || n.equals("BARREL")) return new BlockStateImpl(m);
        if (n.equals("BUNDLE")) return new Bundle(m);
        if (n.equals("PLAYER_HEAD")) return new Skull(m);
        return new ItemMetaImpl(m);
    }

    public boolean isEmpty() { return serialize().size() <= 2; }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }
    @Override public void setDisplayName(String name) { displayName = name == null ? null : LEGACY.deserialize(name); }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }
    @Override public boolean hasItemName() { return itemName != null; }
    @Override public String getItemName() { return itemName == null ? "" : itemName; }
    @Override public void setItemName(String name) { itemName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList()); }
    @Override public void setLore(List<String> l) { lore = l == null ? null : new ArrayList<>(l.stream().map(s -> (Component) LEGACY.deserialize(s)).toList()); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> l) { lore = l == null ? null : new ArrayList<>(l); }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }
    @Override public int getEnchantLevel(Enchantment e) { return enchants.getOrDefault(e, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    @Override public boolean addEnchant(Enchantment e, int level, boolean ignore) {
        // Only the maximum level is checked when restrictions apply. The real meta also refuses a
        // level below the enchantment's start level.
        if (!ignore && level > e.getMaxLevel()) return false;
        return !Objects.equals(enchants.put(e, level), level);
    }
    @Override public boolean removeEnchant(Enchantment e) { return enchants.remove(e) != null; }
    @Override public void addItemFlags(ItemFlag... f) { flags.addAll(List.of(f)); }
    @Override public void removeItemFlags(ItemFlag... f) { List.of(f).forEach(flags::remove); }
    @Override public Set<ItemFlag> getItemFlags() { return flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags); }
    @Override public boolean hasItemFlag(ItemFlag f) { return flags.contains(f); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean u) { unbreakable = u; }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }
    @Override public void setCustomModelData(Integer d) { customModelData = d; }
    @Override public void setEnchantmentGlintOverride(Boolean o) { glint = o; }
    @Override public boolean hasEnchantmentGlintOverride() { return glint != null; }
    @Override public Boolean getEnchantmentGlintOverride() { return glint; }
    @Override public void setMaxStackSize(Integer max) { maxStack = max; }
    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int d) { damage = d; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl c = (ItemMetaImpl) super.clone();
            c.pdc = pdc.copy();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = EnumSet.noneOf(ItemFlag.class);
            c.flags.addAll(flags);
            c.cloneExtra();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    protected void cloneExtra() {}
    protected void serializeExtra(Map<String, Object> m) {}
    protected void deserializeExtra(Map<String, Object> m) {}

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        // The keys written here (with "==" and "material" always present) follow this stub's own
        // layout, not the real server's serialized item-meta format.
        m.put("==", "ItemMeta");
        m.put("material", material.name());
        if (displayName != null) m.put("display-name", getDisplayName());
        if (itemName != null) m.put("item-name", itemName);
        if (hasLore()) m.put("lore", getLore());
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getKey().getKey(), v));
            m.put("enchants", e);
        }
        if (!flags.isEmpty()) m.put("flags", flags.stream().map(Enum::name).toList());
        if (unbreakable) m.put("unbreakable", true);
        if (customModelData != null) m.put("custom-model-data", customModelData);
        if (glint != null) m.put("glint", glint);
        if (maxStack != null) m.put("max-stack", maxStack);
        if (damage != 0) m.put("damage", damage);
        if (!pdc.isEmpty()) m.put("pdc", pdc.toMap());
        serializeExtra(m);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemMetaImpl deserialize(Map<String, Object> m) {
        Material mat = Material.matchMaterial(String.valueOf(m.getOrDefault("material", "STONE")));
        ItemMetaImpl meta = forMaterial(mat == null ? Material.STONE : mat);
        if (m.get("display-name") != null) meta.setDisplayName(String.valueOf(m.get("display-name")));
        if (m.get("item-name") != null) meta.itemName = String.valueOf(m.get("item-name"));
        if (m.get("lore") instanceof List<?> l) meta.setLore(l.stream().map(String::valueOf).toList());
        if (m.get("enchants") instanceof Map<?, ?> e)
            e.forEach((k, v) -> { Enchantment en = Enchantment.getByName(String.valueOf(k)); if (en != null) meta.enchants.put(en, ((Number) v).intValue()); });
        if (m.get("flags") instanceof List<?> f) f.forEach(x -> meta.flags.add(ItemFlag.valueOf(String.valueOf(x))));
        meta.unbreakable = Boolean.TRUE.equals(m.get("unbreakable"));
        if (m.get("custom-model-data") instanceof Number n) meta.customModelData = n.intValue();
        if (m.get("glint") instanceof Boolean b) meta.glint = b;
        if (m.get("max-stack") instanceof Number n) meta.maxStack = n.intValue();
        if (m.get("damage") instanceof Number n) meta.damage = n.intValue();
        if (m.get("pdc") instanceof Map<?, ?> p) meta.pdc = DataContainer.fromMap((Map<String, Object>) p);
        meta.deserializeExtra(m);
        return meta;
    }

    @Override public boolean equals(Object o) { return o instanceof ItemMetaImpl i && serialize().equals(i.serialize()); }
    @Override public int hashCode() { return serialize().hashCode(); }
    @Override public String toString() { return "ItemMeta" + serialize(); }

    @SuppressWarnings("unchecked")
    static List<ItemStack> items(Object o) {
        List<ItemStack> out = new ArrayList<>();
        if (o instanceof List<?> l) for (Object x : l) {
            if (x instanceof ItemStack s) out.add(s);
            else if (x instanceof Map<?, ?> mm) out.add(ItemStack.deserialize((Map<String, Object>) mm));
            else out.add(null);
        }
        return out;
    }

    /** Potions: a base type and custom effects. */
    public static class Potion extends ItemMetaImpl implements PotionMeta {
        private PotionType base;
        private List<PotionEffect> custom = new ArrayList<>();
        Potion(Material m) { super(m); }
        @Override public PotionType getBasePotionType() { return base; }
        @Override public void setBasePotionType(PotionType t) { base = t; }
        @Override public boolean hasBasePotionType() { return base != null; }
        @Override public boolean hasCustomEffects() { return !custom.isEmpty(); }
        @Override public List<PotionEffect> getCustomEffects() { return List.copyOf(custom); }
        @Override public boolean addCustomEffect(PotionEffect e, boolean overwrite) {
            for (int i = 0; i < custom.size(); i++) if (custom.get(i).getType() == e.getType()) {
                // Overwriting an effect that is identical to the existing one still returns true
                // here. The real potion meta returns false when nothing changes.
                if (!overwrite) return false;
                custom.set(i, e);
                return true;
            }
            return custom.add(e);
        }
        @Override public boolean removeCustomEffect(PotionEffectType t) { return custom.removeIf(e -> e.getType() == t); }
        @Override public boolean hasCustomEffect(PotionEffectType t) { return custom.stream().anyMatch(e -> e.getType() == t); }
        @Override public boolean clearCustomEffects() { boolean had = !custom.isEmpty(); custom.clear(); return had; }
        @Override public List<PotionEffect> getAllEffects() {
            List<PotionEffect> all = new ArrayList<>(base == null ? List.of() : base.getPotionEffects());
            all.addAll(custom);
            return all;
        }
        @Override protected void cloneExtra() { custom = new ArrayList<>(custom); }
        @Override protected void serializeExtra(Map<String, Object> m) {
            if (base != null) m.put("potion-type", base.name());
            if (!custom.isEmpty()) m.put("custom-effects", new ArrayList<>(custom.stream().map(PotionEffect::serialize).toList()));
        }
        @SuppressWarnings("unchecked")
        @Override protected void deserializeExtra(Map<String, Object> m) {
            if (m.get("potion-type") != null) base = PotionType.valueOf(String.valueOf(m.get("potion-type")));
            if (m.get("custom-effects") instanceof List<?> l) for (Object x : l)
                custom.add(x instanceof PotionEffect p ? p : PotionEffect.deserialize((Map<String, Object>) x));
        }
        @Override public Potion clone() { return (Potion) super.clone(); }
    }

    /** Books: title, author and pages. */
    public static class Book extends ItemMetaImpl implements BookMeta {
        private String title, author;
        private List<String> pages = new ArrayList<>();
        Book(Material m) { super(m); }
        @Override public boolean hasTitle() { return title != null; }
        @Override public String getTitle() { return title; }
        @Override public boolean setTitle(String t) { title = t; return true; }
        @Override public boolean hasAuthor() { return author != null; }
        @Override public String getAuthor() { return author; }
        @Override public void setAuthor(String a) { author = a; }
        @Override public boolean hasPages() { return !pages.isEmpty(); }
        @Override public String getPage(int page) { return pages.get(page - 1); }
        @Override public void setPage(int page, String data) { pages.set(page - 1, data); }
        @Override public List<String> getPages() { return new ArrayList<>(pages); }
        @Override public void setPages(List<String> p) { pages = new ArrayList<>(p); }
        @Override public void setPages(String... p) { pages = new ArrayList<>(List.of(p)); }
        @Override public void addPage(String... p) { pages.addAll(List.of(p)); }
        @Override public int getPageCount() { return pages.size(); }
        @Override protected void cloneExtra() { pages = new ArrayList<>(pages); }
        @Override protected void serializeExtra(Map<String, Object> m) {
            if (title != null) m.put("title", title);
            if (author != null) m.put("author", author);
            if (!pages.isEmpty()) m.put("pages", new ArrayList<>(pages));
        }
        @Override protected void deserializeExtra(Map<String, Object> m) {
            title = (String) m.get("title");
            author = (String) m.get("author");
            if (m.get("pages") instanceof List<?> l) pages = new ArrayList<>(l.stream().map(String::valueOf).toList());
        }
        @Override public Book clone() { return (Book) super.clone(); }
    }

    /** Container items (shulker boxes, chests): the contents of their block state. */
    public static class BlockStateImpl extends ItemMetaImpl implements BlockStateMeta {
        private List<ItemStack> contents;
        BlockStateImpl(Material m) { super(m); }
        @Override public boolean hasBlockState() { return contents != null; }
        @Override public BlockState getBlockState() {
            StandinBlockState s = new StandinBlockState(material, null);
            // The returned state is a fresh one built from the material, and at most 27 stored
            // items are copied into it. Any other state data is not kept, unlike the real meta,
            // which stores the whole state.
            if (contents != null) for (int i = 0; i < contents.size() && i < 27; i++) s.getInventory().setItem(i, contents.get(i));
            return s;
        }
        @Override public void setBlockState(BlockState state) {
            // There is no check that the state suits the material, and a null state leaves an
            // empty list. The real server throws IllegalArgumentException in both cases.
            contents = new ArrayList<>();
            if (state instanceof org.bukkit.inventory.InventoryHolder h)
                for (ItemStack s : h.getInventory().getContents()) contents.add(s == null ? null : s.clone());
        }
        @Override protected void cloneExtra() { if (contents != null) contents = new ArrayList<>(contents); }
        @Override protected void serializeExtra(Map<String, Object> m) { if (contents != null) m.put("contents", new ArrayList<>(contents)); }
        @Override protected void deserializeExtra(Map<String, Object> m) { if (m.containsKey("contents")) contents = items(m.get("contents")); }
    }

    /** Bundles: the items inside. */
    public static class Bundle extends ItemMetaImpl implements BundleMeta {
        private List<ItemStack> items = new ArrayList<>();
        Bundle(Material m) { super(m); }
        @Override public boolean hasItems() { return !items.isEmpty(); }
        @Override public List<ItemStack> getItems() { return List.copyOf(items); }
        @Override public void setItems(List<ItemStack> i) { items = new ArrayList<>(i == null ? List.of() : i); }
        @Override public void addItem(ItemStack i) { items.add(i); }
        @Override protected void cloneExtra() { items = new ArrayList<>(items); }
        @Override protected void serializeExtra(Map<String, Object> m) { if (!items.isEmpty()) m.put("items", new ArrayList<>(items)); }
        @Override protected void deserializeExtra(Map<String, Object> m) { if (m.containsKey("items")) items = items(m.get("items")); }
    }

    /** Player heads: the owner. */
    public static class Skull extends ItemMetaImpl implements SkullMeta {
        private UUID owner;
        Skull(Material m) { super(m); }
        @Override public boolean hasOwner() { return owner != null; }
        @Override public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }
        @Override public boolean setOwningPlayer(OfflinePlayer p) { owner = p == null ? null : p.getUniqueId(); return true; }
        @Override protected void serializeExtra(Map<String, Object> m) { if (owner != null) m.put("skull-owner", owner.toString()); }
        @Override protected void deserializeExtra(Map<String, Object> m) { if (m.get("skull-owner") != null) owner = UUID.fromString(String.valueOf(m.get("skull-owner"))); }
    }

    /** A persistent data container: keys to primitive values. */
    public static class DataContainer implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();
        @Override public <P, C> void set(NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type, C value) { values.put(key, type.toPrimitive(value)); }
        @Override public <P, C> boolean has(NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }
        @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }
        @Override public <P, C> C get(NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type) {
            Object v = values.get(key);
            return type.getPrimitiveType().isInstance(v) ? type.fromPrimitive(type.getPrimitiveType().cast(v)) : null;
        }
        @Override public <P, C> C getOrDefault(NamespacedKey key, org.bukkit.persistence.PersistentDataType<P, C> type, C def) {
            C v = get(key, type);
            return v == null ? def : v;
        }
        @Override public void remove(NamespacedKey key) { values.remove(key); }
        @Override public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }
        @Override public boolean isEmpty() { return values.isEmpty(); }
        DataContainer copy() { DataContainer c = new DataContainer(); c.values.putAll(values); return c; }
        Map<String, Object> toMap() {
            Map<String, Object> m = new LinkedHashMap<>();
            values.forEach((k, v) -> m.put(k.toString(), List.of(v.getClass().getSimpleName(), v)));
            return m;
        }
        static DataContainer fromMap(Map<String, Object> m) {
            DataContainer c = new DataContainer();
            m.forEach((k, v) -> {
                List<?> l = (List<?>) v;
                Object val = l.get(1);
                if (val instanceof Number n) val = switch (String.valueOf(l.get(0))) {
                    case "Byte" -> n.byteValue(); case "Short" -> n.shortValue(); case "Long" -> n.longValue();
                    case "Float" -> n.floatValue(); case "Double" -> n.doubleValue(); default -> n.intValue();
                };
                c.values.put(NamespacedKey.fromString(k), val);
            });
            return c;
        }
    }
}
