// Stand-in for the Bukkit API type org.bukkit.configuration.MemorySection: a tree of values addressed
// by dotted paths. As in Bukkit, get(path) falls back to the root's defaults, get(path, def) to def.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;
    protected MemorySection root;

    /** A root section. */
    protected MemorySection() { this.parent = null; this.name = ""; this.root = this; }

    protected MemorySection(MemorySection parent, String name) { this.parent = parent; this.name = name; this.root = parent.root; }

    /** The defaults tree of the root, if any (overridden by configurations). */
    protected MemorySection defaultsRoot() { return null; }
    protected boolean copyDefaultsOption() { return false; }

    @Override public String getName() { return name; }
    @Override public ConfigurationSection getParent() { return parent; }
    @Override public String getCurrentPath() {
        if (parent == null) return "";
        String p = parent.getCurrentPath();
        return p.isEmpty() ? name : p + "." + name;
    }
    private String fullPath(String path) { String c = getCurrentPath(); return c.isEmpty() ? path : c + "." + path; }

    private Object getDefault(String path) {
        MemorySection d = root.defaultsRoot();
        return d == null ? null : d.get(fullPath(path), null);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        if (root.copyDefaultsOption() && getDefaultSection() instanceof MemorySection d) out.addAll(d.getKeys(deep));
        for (var e : map.entrySet()) {
            out.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection m) for (String k : m.getKeys(true)) out.add(e.getKey() + "." + k);
        }
        return out;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : getKeys(deep)) out.put(k, get(k));
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean contains(String path, boolean ignoreDefault) { return ignoreDefault ? get(path, null) != null : contains(path); }
    /**
     * Ignores defaults even when copyDefaults is on, unlike Bukkit, where isSet then behaves as
     * contains.
     */
    @Override public boolean isSet(String path) { return get(path, null) != null; }

    @Override public Object get(String path) { return get(path, getDefault(path)); }
    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        // Always splits on '.', unlike Bukkit, whose path separator is configurable.
        int i = path.indexOf('.');
        if (i < 0) { Object v = map.get(path); return v == null ? def : v; }
        Object child = map.get(path.substring(0, i));
        return child instanceof MemorySection m ? m.get(path.substring(i + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int i = path.indexOf('.');
        // A Map value becomes a nested section here, while Bukkit's set stores the Map itself.
        if (i < 0) {
            if (value == null) map.remove(path);
            else if (value instanceof Map<?, ?> m) createSection(path, m);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, i);
        Object child = map.get(head);
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            child = createSection(head);
        }
        ((MemorySection) child).set(path.substring(i + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int i = path.indexOf('.');
        if (i < 0) {
            MemorySection s = new MemorySection(this, path);
            map.put(path, s);
            return s;
        }
        String head = path.substring(0, i);
        Object child = map.get(head);
        if (!(child instanceof MemorySection)) child = createSection(head);
        return ((MemorySection) child).createSection(path.substring(i + 1));
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection s = createSection(path);
        for (var e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) s.createSection(String.valueOf(e.getKey()), m);
            else s.set(String.valueOf(e.getKey()), e.getValue());
        }
        return s;
    }

    private <T> T typed(String path, T def, Function<Object, T> conv) {
        Object v = get(path, null);
        T t = v == null ? null : conv.apply(v);
        return t != null ? t : def;
    }
    /**
     * Also parses strings, so getInt, getDouble and getLong accept "12" or "3.9" (getInt gives 3);
     * Bukkit's scalar numeric getters take only Number values and otherwise return the default.
     */
    private static Number num(Object v) {
        if (v instanceof Number n) return n;
        if (v instanceof String s) try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) { }
        return null;
    }

    @Override public String getString(String path) { return getString(path, getDefault(path) == null || getDefault(path) instanceof ConfigurationSection ? null : String.valueOf(getDefault(path))); }
    @Override public String getString(String path, String def) { return typed(path, def, v -> v instanceof ConfigurationSection ? null : String.valueOf(v)); }
    @Override public boolean isString(String path) { return get(path) instanceof String; }
    @Override public int getInt(String path) { return getInt(path, num(getDefault(path)) != null ? num(getDefault(path)).intValue() : 0); }
    @Override public int getInt(String path, int def) { return typed(path, def, v -> num(v) == null ? null : num(v).intValue()); }
    @Override public boolean isInt(String path) { return get(path) instanceof Integer; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    @Override public boolean getBoolean(String path, boolean def) { return typed(path, def, v -> v instanceof Boolean b ? b : null); }
    @Override public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    @Override public double getDouble(String path) { return getDouble(path, num(getDefault(path)) != null ? num(getDefault(path)).doubleValue() : 0); }
    @Override public double getDouble(String path, double def) { return typed(path, def, v -> num(v) == null ? null : num(v).doubleValue()); }
    @Override public boolean isDouble(String path) { return get(path) instanceof Double; }
    @Override public long getLong(String path) { return getLong(path, num(getDefault(path)) != null ? num(getDefault(path)).longValue() : 0); }
    @Override public long getLong(String path, long def) { return typed(path, def, v -> num(v) == null ? null : num(v).longValue()); }
    /**
     * Also true for Integer; Bukkit's isLong needs a Long.
     */
    @Override public boolean isLong(String path) { return get(path) instanceof Long || get(path) instanceof Integer; }

    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }
    @Override public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }
    private <T> List<T> listOf(String path, Function<Object, T> conv) {
        List<T> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) { T t = o == null ? null : conv.apply(o); if (t != null) out.add(t); }
        return out;
    }
    @Override public List<String> getStringList(String path) { return listOf(path, o -> o instanceof Map || o instanceof List ? null : String.valueOf(o)); }
    /**
     * Characters are skipped and strings like "3.9" become 3, whereas Bukkit's getIntegerList adds
     * a Character's code and skips such strings.
     */
    @Override public List<Integer> getIntegerList(String path) { return listOf(path, o -> num(o) == null ? null : num(o).intValue()); }
    @Override public List<Double> getDoubleList(String path) { return listOf(path, o -> num(o) == null ? null : num(o).doubleValue()); }
    @Override public List<Long> getLongList(String path) { return listOf(path, o -> num(o) == null ? null : num(o).longValue()); }
    /**
     * Also turns a nested MemorySection into its shallow values; Bukkit keeps only Map elements.
     */
    @Override public List<Map<?, ?>> getMapList(String path) {
        return listOf(path, o -> o instanceof Map<?, ?> m ? m : o instanceof MemorySection s ? s.getValues(false) : null);
    }
    @Override public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    @Override public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }
    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack s ? s : null; }

    @Override
    public void addDefault(String path, Object value) {
        // With no defaults root the value is dropped, whereas Bukkit creates a defaults
        // configuration on first use.
        MemorySection d = root.defaultsRoot();
        if (d != null) d.set(fullPath(path), value);
    }
    @Override public ConfigurationSection getDefaultSection() {
        MemorySection d = root.defaultsRoot();
        if (d == null) return null;
        return getCurrentPath().isEmpty() ? d : d.get(getCurrentPath(), null) instanceof ConfigurationSection s ? s : null;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']"; }
}
