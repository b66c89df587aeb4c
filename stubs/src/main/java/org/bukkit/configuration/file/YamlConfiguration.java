// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration: reads and writes
// real YAML through SnakeYAML; serializable objects are written as maps tagged with "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** A bare root section, used for defaults. */
    static final class Plain extends MemorySection { }

    private static Yaml yaml() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setIndent(2);
        o.setWidth(4096);
        o.setSplitLines(false);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(o), o);
    }

    @Override
    public String saveToString() {
        String header = options().header();
        String body = getKeys(false).isEmpty() ? "" : yaml().dump(toPlain(this));
        return header == null ? body : "# " + header.replace("\n", "\n# ") + "\n" + body;
    }

    private static Object toPlain(Object v) {
        if (v instanceof ConfigurationSection s) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : s.getKeys(false)) m.put(k, toPlain(s.get(k)));
            return m;
        }
        if (v instanceof ConfigurationSerializable cs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(cs.getClass()));
            cs.serialize().forEach((k, x) -> { if (!k.equals(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) m.put(k, toPlain(x)); });
            return m;
        }
        if (v instanceof Map<?, ?> map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map.forEach((k, x) -> m.put(String.valueOf(k), toPlain(x)));
            return m;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(toPlain(x));
            return out;
        }
        if (v != null && v.getClass().isArray() && v instanceof Object[] arr) return toPlain(List.of(arr));
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object v) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, x) -> out.put(String.valueOf(k), fromPlain(x)));
            if (out.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                Object o = ConfigurationSerialization.deserializeObject(out);
                // A map whose "==" type is unknown stays a plain map here; Bukkit fails the load
                // with an InvalidConfigurationException instead.
                if (o != null) return o;
            }
            return out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(fromPlain(x));
            return out;
        }
        return v;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
        map.clear();
        if (root == null) return;
        if (!(root instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.");
        m.forEach((k, v) -> {
            Object val = fromPlain(v);
            if (val instanceof Map<?, ?> sub) createSection(String.valueOf(k), sub);
            else map.put(String.valueOf(k), val);
        });
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            if (file.exists()) c.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // The error is logged only when a server is set in this stub; Bukkit always logs it.
            if (Bukkit.getServer() != null) Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return c;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try {
            c.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            if (Bukkit.getServer() != null) Bukkit.getLogger().severe("Cannot load configuration: " + e.getMessage());
        }
        return c;
    }
}
