// Stand-in for the Bukkit API type org.bukkit.command.Command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "";
    /**
     * Empty by default; Bukkit defaults to "/" plus the name.
     */
    private String usage = "";
    private String permission;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) { this.name = name; }
    public abstract boolean execute(CommandSender sender, String label, String[] args);
    public String getName() { return name; }
    /**
     * Always the name; Bukkit's label is separate.
     */
    public String getLabel() { return name; }
    public String getDescription() { return description; }
    public Command setDescription(String d) { description = d; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String u) { usage = u; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String p) { permission = p; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> a) { aliases = new ArrayList<>(a); return this; }
}
