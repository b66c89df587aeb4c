// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
    private MemorySection defaults;
    private final Options options = new Options();

    /** The options of a file configuration. */
    public final class Options {
        private boolean copyDefaults;
        private String header;
        public boolean copyDefaults() { return copyDefaults; }
        public Options copyDefaults(boolean value) { copyDefaults = value; return this; }
        public String header() { return header; }
        public Options header(String value) { header = value; return this; }
        /**
         * The argument is ignored in this stub; in Bukkit it sets whether comments are kept on
         * load and save.
         */
        public Options parseComments(boolean value) { return this; }
    }

    public Options options() { return options; }

    @Override protected MemorySection defaultsRoot() {
        if (defaults == null) defaults = new YamlConfiguration.Plain();
        return defaults;
    }
    @Override protected boolean copyDefaultsOption() { return options.copyDefaults; }

    public void setDefaults(MemorySection defaults) { this.defaults = defaults; }
    /**
     * Never null here, since defaultsRoot makes an empty section first; Bukkit returns null until
     * defaults exist.
     */
    public MemorySection getDefaults() { return defaultsRoot(); }

    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public void save(String file) throws IOException { save(new File(file)); }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
        loadFromString(sb.toString());
    }
}
