/*
 * Reads each Discord setting from the plugin's config on every call, supplying defaults and
 * clamping or parsing values so callers get usable types. Ids are stored as strings and parsed to
 * longs, with 0 meaning unset or unreadable, which callers test against.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.EventsEnhanced;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** Typed wrappers over the discord.* block in config.yml. */
public final class DiscordConfig {

    private final EventsEnhanced plugin;

    public DiscordConfig(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        // Discord stays off unless enabled is explicitly true.
        return plugin.getConfig().getBoolean("discord.enabled", false);
    }

    public String getToken() {
        return plugin.getConfig().getString("discord.token", "");
    }

    public long getGuildId() {
        return parseLong(plugin.getConfig().getString("discord.guild-id", "0"));
    }

    // --- Welcome ---
    public boolean isWelcomeEnabled() {
        // Welcome and status-channel switches default to true, whereas the chat-link,
        // reaction-role, linking and staff-control switches default to false.
        return plugin.getConfig().getBoolean("discord.welcome.enabled", true);
    }

    public long getWelcomeChannelId() {
        return parseLong(plugin.getConfig().getString("discord.welcome.channel-id", "0"));
    }

    public String getWelcomeMessage() {
        return plugin.getConfig().getString("discord.welcome.message",
                "Welcome {player} to the server!");
    }

    public long getAutoRoleId() {
        return parseLong(plugin.getConfig().getString("discord.welcome.auto-role-id", "0"));
    }

    // --- Status channel ---
    public boolean isStatusEnabled() {
        return plugin.getConfig().getBoolean("discord.status-channel.enabled", true);
    }

    public long getStatusChannelId() {
        return parseLong(plugin.getConfig().getString("discord.status-channel.channel-id", "0"));
    }

    public int getStatusInterval() {
        // Clamped to at least 5 seconds, so a configured 2 becomes 5 while the default 30 passes
        // through.
        return Math.max(5, plugin.getConfig().getInt("discord.status-channel.interval-seconds", 30));
    }

    public String getStatusFormat() {
        // DiscordManager fills in {online} and {max} when it renames the status channel.
        return plugin.getConfig().getString("discord.status-channel.format", "players-{online}-{max}");
    }

    // --- Chat link ---
    public boolean isChatLinkEnabled() {
        return plugin.getConfig().getBoolean("discord.chat-link.enabled", false);
    }

    public List<Long> getDcToMcChannelIds() {
        return getLongList("discord.chat-link.dc-to-mc.channel-ids");
    }

    public String getDcToMcFormat() {
        return plugin.getConfig().getString("discord.chat-link.dc-to-mc.format",
                "&9[Discord] &f{author}&7: &f{message}");
    }

    public List<Long> getMcToDcChannelIds() {
        return getLongList("discord.chat-link.mc-to-dc.channel-ids");
    }

    public String getMcToDcFormat() {
        return plugin.getConfig().getString("discord.chat-link.mc-to-dc.format",
                "**{player}:** {message}");
    }

    public String getMcToDcPrefix() {
        // Defaults to "!"; ChatLinkManager skips relaying any chat message that begins with this
        // prefix.
        return plugin.getConfig().getString("discord.chat-link.mc-to-dc.prefix", "!");
    }

    // --- Reaction roles ---
    public boolean isReactionRolesEnabled() {
        return plugin.getConfig().getBoolean("discord.reaction-roles.enabled", false);
    }

    /**
     * Collects each keyed child section under roles and skips plain values; a missing roles
     * section gives an empty list.
     */
    public List<ConfigurationSection> getReactionRoleSections() {
        List<ConfigurationSection> result = new ArrayList<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("discord.reaction-roles.roles");
        if (section == null) return result;
        for (String key : section.getKeys(false)) {
            ConfigurationSection child = section.getConfigurationSection(key);
            if (child != null) result.add(child);
        }
        return result;
    }

    /**
     * Reads the same roles path as a list of maps, which fits configs that write roles as a YAML
     * list instead of keyed sections.
     */
    public List<Map<?, ?>> getReactionRoleMaps() {
        return plugin.getConfig().getMapList("discord.reaction-roles.roles");
    }

    // --- Account linking ---
    public boolean isLinkingEnabled() {
        return plugin.getConfig().getBoolean("discord.account-linking.enabled", false);
    }

    public int getCodeExpireSeconds() {
        // Clamped to at least 30 seconds, so a configured 10 becomes 30.
        return Math.max(30, plugin.getConfig().getInt("discord.account-linking.codes-expire-seconds", 300));
    }

    // --- Staff control ---
    public boolean isStaffControlEnabled() {
        return plugin.getConfig().getBoolean("discord.staff-control.enabled", false);
    }

    public long getStaffControlChannelId() {
        return parseLong(plugin.getConfig().getString("discord.staff-control.channel-id", "0"));
    }

    public long getStaffControlRoleId() {
        return parseLong(plugin.getConfig().getString("discord.staff-control.required-role-id", "0"));
    }

    /**
     * Entries that fail to parse or parse to 0 are dropped, so ["123", "abc", "0"] yields just
     * [123].
     */
    private List<Long> getLongList(String path) {
        List<Long> result = new ArrayList<>();
        for (String raw : plugin.getConfig().getStringList(path)) {
            long value = parseLong(raw);
            if (value != 0L) result.add(value);
        }
        return result;
    }

    /**
     * Trims before parsing, so " 42 " gives 42. Null, non-numeric or out-of-range text returns 0
     * instead of throwing.
     */
    private long parseLong(String value) {
        try {
            return Long.parseLong(value == null ? "0" : value.trim());
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }
}
