// Stand-in for the Bukkit API type org.bukkit.plugin.PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
    private final String name, version, main, description;
    private final List<String> authors;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    /**
     * Takes every field as given with no checks, whereas Bukkit reads plugin.yml and rejects a
     * missing or invalid name.
     */
    public PluginDescriptionFile(String name, String version, String main, String description, List<String> authors,
                                 Map<String, Map<String, Object>> commands, Map<String, Map<String, Object>> permissions) {
        this.name = name; this.version = version; this.main = main; this.description = description;
        this.authors = authors; this.commands = commands; this.permissions = permissions;
    }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public List<String> getAuthors() { return authors; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
