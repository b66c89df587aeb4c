// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: an expansion
// registers under its identifier and answers "%identifier_params%" through onRequest.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    private static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^_%]+)_([^%]+)%");

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        if (org.bukkit.Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) return false;
        // As PlaceholderAPI does, a new expansion replaces one registered earlier under its identifier.
        REGISTERED.put(getIdentifier().toLowerCase(), this);
        return true;
    }
    public boolean isRegistered() { return REGISTERED.get(getIdentifier().toLowerCase()) == this; }
    public boolean unregister() { return REGISTERED.remove(getIdentifier().toLowerCase(), this); }

    /** Replaces each placeholder of a registered expansion in the text, as PlaceholderAPI does. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion e = REGISTERED.get(m.group(1).toLowerCase());
            String value = e == null ? null : e.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
