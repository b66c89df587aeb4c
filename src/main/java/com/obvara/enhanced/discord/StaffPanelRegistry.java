/*
 * Builds a fixed, in-memory menu tree for a staff control panel and answers lookups over it. The
 * constructor assembles the whole tree in one nested expression, and each node call both creates a
 * PanelNode and records it in a flat list. The tree reached through root and the flat list
 * therefore hold the same nodes. Branch entries are NAVIGATE nodes with children and no config
 * key, while leaves carry a dotted config path and an editing kind (TOGGLE, MODAL_NUMBER,
 * MODAL_TEXT or SELECT). find and parentOf scan the flat list instead of walking the tree.
 */
package com.obvara.enhanced.discord;

import com.obvara.enhanced.discord.PanelNode.NodeType;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodes are only added inside the constructor, through the private node helper, so the tree and
 * the flat list stay fixed for the registry's lifetime. Each registry instance builds its own
 * separate set of node objects.
 */
public final class StaffPanelRegistry {

    /**
     * Assigned only after the entire nested expression has been evaluated. It is the last node
     * added to all, because Java evaluates every child argument before the enclosing node call
     * runs.
     */
    private final PanelNode root;
    /**
     * Flat record of every node in creation order. It is initialised at its declaration, and field
     * initialisers run before the constructor body, so the list already exists when node adds to
     * it during construction. Because arguments are evaluated first, the order is post-order:
     * children come before their parents. For example alt-accounts, client-brands,
     * punishments-enabled and punishments-auto-escalate are added, then players, and root comes
     * last.
     */
    private final List<PanelNode> all = new ArrayList<>();

    /**
     * Builds the entire panel in a single expression. The tree is at most three levels deep below
     * root, for example root, then world, then rtp, then rtp-radius. A parent's permission string
     * need not match its children's: players uses ee.punish.history while its toggles use
     * ee.punish.admin, and combat uses ee.admin while damage-multiplier uses ee.item.admin. To add
     * an entry, add a node call under the right parent; it then becomes reachable both from root
     * and through find.
     */
    public StaffPanelRegistry() {
        // Every NAVIGATE entry passes null as its config key and lists sub-entries, and every
        // other entry names a config path such as rtp.radius and has no children. Ids must stay
        // distinct for find to be reliable. With a duplicate id, find would return whichever copy
        // was created first in post-order, not the one nearest root.
        root = node("root", "Staff Control Panel", NodeType.NAVIGATE, "ee.discord.staffcontrol", null,
                node("players", "Players & Moderation", NodeType.NAVIGATE, "ee.punish.history", null,
                        node("alt-accounts", "Alt-account detection", NodeType.TOGGLE, "ee.punish.admin", "alt-detection.enabled"),
                        node("client-brands", "Client fingerprints", NodeType.TOGGLE, "ee.punish.admin", "client-fingerprint.enabled"),
                        node("punishments-enabled", "Punishment system enabled", NodeType.TOGGLE, "ee.punish.admin", "punishments.enabled"),
                        node("punishments-auto-escalate", "Auto-escalate warnings to tempban", NodeType.TOGGLE, "ee.punish.admin", "punishments.warnings.auto-escalate")),
                node("ranks", "Ranks & Tab List", NodeType.NAVIGATE, "ee.admin", null,
                        node("tab-list", "Tab list", NodeType.TOGGLE, "ee.admin", "tab.settings.enabled")),
                node("events", "Events", NodeType.NAVIGATE, "ee.crown.admin", null,
                        node("supply-drop", "Supply Drops", NodeType.TOGGLE, "ee.crown.admin", "supply-drops.enabled"),
                        node("hunt", "Hunt event", NodeType.NAVIGATE, "ee.hunt.admin", null,
                                node("hunt-enabled", "Module enabled", NodeType.TOGGLE, "ee.hunt.admin", "hunt.enabled"),
                                node("hunt-minutes", "Duration (minutes)", NodeType.MODAL_NUMBER, "ee.hunt.admin", "hunt.hunt-minutes"),
                                node("hunt-cycle-hours", "Cycle (hours, 0 = disabled)", NodeType.MODAL_NUMBER, "ee.hunt.admin", "hunt.cycle-hours"),
                                node("hunt-warning-minutes", "Warning before start (minutes)", NodeType.MODAL_NUMBER, "ee.hunt.admin", "hunt.warning-minutes"),
                                node("hunt-particles", "Particles on start/end", NodeType.TOGGLE, "ee.hunt.admin", "events.hunt.particles")),
                        node("crown", "Crown event", NodeType.NAVIGATE, "ee.crown.admin", null,
                                node("crown-enabled", "Module enabled", NodeType.TOGGLE, "ee.crown.admin", "crown.enabled"),
                                node("crown-duration-minutes", "Duration (minutes)", NodeType.MODAL_NUMBER, "ee.crown.admin", "crown.duration-minutes"),
                                node("crown-cycle-hours", "Cycle (hours, 0 = disabled)", NodeType.MODAL_NUMBER, "ee.crown.admin", "crown.cycle-hours"),
                                node("crown-warning-minutes", "Warning before start (minutes)", NodeType.MODAL_NUMBER, "ee.crown.admin", "crown.warning-minutes"),
                                node("crown-glow-holder", "Glow the crown holder", NodeType.TOGGLE, "ee.crown.admin", "crown.glow-holder"),
                                node("crown-holder-restrictions", "Holder movement restrictions", NodeType.TOGGLE, "ee.crown.admin", "crown.holder-restrictions.enabled"),
                                node("crown-particles", "Particles on start/end", NodeType.TOGGLE, "ee.crown.admin", "events.crown.particles"))),
                node("world", "World & Travel", NodeType.NAVIGATE, "ee.admin", null,
                        node("ground-cleaner", "Ground cleaner", NodeType.TOGGLE, "ee.admin", "ground-cleaner.enabled"),
                        node("rtp", "Random teleport", NodeType.NAVIGATE, "ee.admin", null,
                                node("rtp-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "rtp.enabled"),
                                node("rtp-radius", "Max radius (blocks)", NodeType.MODAL_NUMBER, "ee.admin", "rtp.radius"),
                                node("rtp-min-radius", "Min radius (blocks)", NodeType.MODAL_NUMBER, "ee.admin", "rtp.min-radius"),
                                node("rtp-max-attempts", "Max placement attempts", NodeType.MODAL_NUMBER, "ee.admin", "rtp.max-attempts"),
                                node("rtp-cooldown", "Cooldown (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "rtp.cooldown-seconds"),
                                node("rtp-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "rtp.teleport-delay-seconds")),
                        node("tpa", "TPA (teleport requests)", NodeType.NAVIGATE, "ee.admin", null,
                                node("tpa-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "tpa.enabled"),
                                node("tpa-timeout", "Request timeout (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "tpa.request-timeout-seconds"),
                                node("tpa-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "tpa.teleport-delay-seconds"),
                                node("tpa-cancel-move", "Cancel on move", NodeType.TOGGLE, "ee.admin", "tpa.cancel-on-move")),
                        node("spawn", "Spawn", NodeType.NAVIGATE, "ee.admin", null,
                                node("spawn-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "spawn.enabled"),
                                node("spawn-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "spawn.teleport-delay-seconds"),
                                node("spawn-cancel-move", "Cancel on move", NodeType.TOGGLE, "ee.admin", "spawn.cancel-on-move")),
                        node("lobby", "Lobby", NodeType.NAVIGATE, "ee.admin", null,
                                node("lobby-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "lobby.teleport-delay-seconds"),
                                node("lobby-cancel-move", "Cancel on move", NodeType.TOGGLE, "ee.admin", "lobby.cancel-on-move")),
                        node("portal", "End portal", NodeType.NAVIGATE, "ee.portal.admin", null,
                                node("portal-enabled", "Module enabled", NodeType.TOGGLE, "ee.portal.admin", "portal.enabled"),
                                node("portal-block-tp", "Block teleportation when closed", NodeType.TOGGLE, "ee.portal.admin", "portal.block-teleportation"),
                                node("portal-notifications", "Open/close notifications", NodeType.TOGGLE, "ee.portal.admin", "portal.notifications.enabled"),
                                node("portal-counter-default", "Action-bar counter on by default", NodeType.TOGGLE, "ee.portal.admin", "portal.counter.enabled-by-default")),
                        node("homes", "Homes", NodeType.NAVIGATE, "ee.admin", null,
                                node("homes-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "homes.enabled"),
                                node("homes-max", "Max homes per player", NodeType.MODAL_NUMBER, "ee.admin", "homes.max-homes"),
                                node("homes-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "homes.teleport-delay-seconds"),
                                node("homes-cancel-move", "Cancel on move", NodeType.TOGGLE, "ee.admin", "homes.cancel-on-move")),
                        node("warp", "Warps", NodeType.NAVIGATE, "ee.admin", null,
                                node("warp-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "warp.enabled"),
                                node("warp-max", "Max warps (server-wide)", NodeType.MODAL_NUMBER, "ee.admin", "warp.max-warps"),
                                node("warp-delay", "Teleport delay (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "warp.teleport-delay-seconds"),
                                node("warp-cancel-move", "Cancel on move", NodeType.TOGGLE, "ee.admin", "warp.cancel-on-move")),
                        node("back", "Back (previous location)", NodeType.NAVIGATE, "ee.admin", null,
                                node("back-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "back.enabled")),
                        node("teams", "Teams", NodeType.NAVIGATE, "ee.admin", null,
                                node("teams-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "teams.enabled"),
                                node("teams-max-members", "Max members per team", NodeType.MODAL_NUMBER, "ee.admin", "teams.max-members"),
                                node("teams-friendly-fire", "Friendly fire", NodeType.TOGGLE, "ee.admin", "teams.friendly-fire"),
                                node("teams-warp-cooldown", "Warp cooldown (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "teams.warp-cooldown-seconds"),
                                node("teams-invite-timeout", "Invite timeout (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "teams.invite-timeout-seconds"))),
                node("combat", "Combat & Limits", NodeType.NAVIGATE, "ee.admin", null,
                        node("damage-multiplier", "Held-item damage multiplier", NodeType.MODAL_NUMBER, "ee.item.admin", "items.custom-items.default.damage-multiplier"),
                        node("disabled-enchants", "Disabled enchantments", NodeType.SELECT, "ee.item.admin", "items.disabled-enchants"),
                        node("items", "Item limiter", NodeType.TOGGLE, "ee.item.admin", "items.enabled"),
                        node("potions", "Potion limiter", NodeType.TOGGLE, "ee.potion.admin", "potions.enabled"),
                        node("combat-enabled", "Combat tagging enabled", NodeType.TOGGLE, "ee.admin", "combat.enabled"),
                        node("combat-tag-duration", "Tag duration (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "combat.tag-duration-seconds"),
                        node("combat-tagged-duration", "Tagged cooldown (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "combat.tagged-duration-seconds"),
                        node("pearl-stasis", "Pearl stasis prevention", NodeType.TOGGLE, "ee.admin", "combat.pearl-stasis-prevention.enabled"),
                        node("pearl-stasis-max-flight", "Pearl stasis max flight (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "combat.pearl-stasis-prevention.max-flight-seconds"),
                        node("pearl-stasis-combat-only", "Pearl stasis only while combat-tagged", NodeType.TOGGLE, "ee.admin", "combat.pearl-stasis-prevention.combat-only")),
                node("server", "Server Config", NodeType.NAVIGATE, "ee.admin", null,
                        node("mob-disabler", "Mob disabler", NodeType.TOGGLE, "ee.admin", "mob-disabler.enabled"),
                        node("showcase", "Showcase", NodeType.TOGGLE, "ee.admin", "showcase.enabled"),
                        node("kits-enabled", "Kits enabled", NodeType.TOGGLE, "ee.admin", "kits.enabled"),
                        node("string-enabled", "/string command enabled", NodeType.TOGGLE, "ee.admin", "string.enabled"),
                        node("string-cooldown", "/string cooldown (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "string.cooldown-seconds"),
                        node("string-fill-amount", "/string fill amount", NodeType.MODAL_NUMBER, "ee.admin", "string.fill-amount"),
                        node("anvil-enabled", "/anvil command enabled", NodeType.TOGGLE, "ee.admin", "anvil.enabled"),
                        node("death-review-enabled", "Death Review recording", NodeType.TOGGLE, "ee.admin", "death-review.enabled"),
                        node("rollback-periodic-enabled", "Inventory rollback periodic snapshots", NodeType.TOGGLE, "ee.admin", "inventory-rollback.periodic-snapshots-enabled"),
                        node("rollback-interval", "Snapshot interval (minutes)", NodeType.MODAL_NUMBER, "ee.admin", "inventory-rollback.interval-minutes"),
                        node("rollback-max-snapshots", "Max snapshots per player", NodeType.MODAL_NUMBER, "ee.admin", "inventory-rollback.max-snapshots-per-player")),
                node("integrations", "Features", NodeType.NAVIGATE, "ee.admin", null,
                        node("discord-chat", "Discord chat link", NodeType.TOGGLE, "ee.admin", "discord.chat-link.enabled"),
                        node("account-linking", "Account linking", NodeType.TOGGLE, "ee.admin", "discord.account-linking.enabled"),
                        node("discord-welcome", "Discord welcome messages", NodeType.TOGGLE, "ee.admin", "discord.welcome.enabled"),
                        node("discord-reaction-roles", "Discord reaction roles", NodeType.TOGGLE, "ee.admin", "discord.reaction-roles.enabled"),
                        node("discord-staff-control", "Discord staff panel (/staffpanel)", NodeType.TOGGLE, "ee.admin", "discord.staff-control.enabled"),
                        node("discord-status-channel", "Discord player-count status channel", NodeType.TOGGLE, "ee.admin", "discord.status-channel.enabled"),
                        node("discord-setup", "Discord Bot Setup", NodeType.NAVIGATE, "ee.admin", null,
                                node("discord-token", "Bot token", NodeType.MODAL_TEXT, "ee.admin", "discord.token"),
                                node("discord-guild-id", "Server (guild) ID", NodeType.MODAL_TEXT, "ee.admin", "discord.guild-id"),
                                node("discord-welcome-channel", "Welcome channel ID", NodeType.MODAL_TEXT, "ee.admin", "discord.welcome.channel-id"),
                                node("discord-welcome-message", "Welcome message", NodeType.MODAL_TEXT, "ee.admin", "discord.welcome.message"),
                                node("discord-welcome-role", "Auto-role ID on join", NodeType.MODAL_TEXT, "ee.admin", "discord.welcome.auto-role-id"),
                                node("discord-status-channel-id", "Player-count status channel ID", NodeType.MODAL_TEXT, "ee.admin", "discord.status-channel.channel-id"),
                                node("discord-status-format", "Player-count channel name format", NodeType.MODAL_TEXT, "ee.admin", "discord.status-channel.format"),
                                node("discord-status-interval", "Player-count update interval (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "discord.status-channel.interval-seconds"),
                                node("discord-staffcontrol-channel", "/staffpanel channel ID", NodeType.MODAL_TEXT, "ee.admin", "discord.staff-control.channel-id"),
                                node("discord-staffcontrol-role", "/staffpanel required role ID", NodeType.MODAL_TEXT, "ee.admin", "discord.staff-control.required-role-id"),
                                node("discord-linking-expire", "Account-link code expiry (seconds)", NodeType.MODAL_NUMBER, "ee.admin", "discord.account-linking.codes-expire-seconds"),
                                node("discord-chat-dc-format", "Discord→MC chat format", NodeType.MODAL_TEXT, "ee.admin", "discord.chat-link.dc-to-mc.format"),
                                node("discord-chat-mc-format", "MC→Discord chat format", NodeType.MODAL_TEXT, "ee.admin", "discord.chat-link.mc-to-dc.format"),
                                node("discord-chat-mc-prefix", "MC chat-link command prefix", NodeType.MODAL_TEXT, "ee.admin", "discord.chat-link.mc-to-dc.prefix"))),
                node("commands-v1076", "Commands (v10.7.6)", NodeType.NAVIGATE, "ee.admin", null,
                        node("economy", "Economy", NodeType.NAVIGATE, "ee.admin", null,
                                node("economy-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "economy.enabled"),
                                node("economy-starting-balance", "Starting balance", NodeType.MODAL_NUMBER, "ee.admin", "economy.starting-balance"),
                                node("economy-currency-symbol", "Currency symbol", NodeType.MODAL_TEXT, "ee.admin", "economy.currency-symbol")),
                        node("social", "Social (msg/mail/afk/nick/ignore)", NodeType.NAVIGATE, "ee.admin", null,
                                node("social-enabled", "Module enabled", NodeType.TOGGLE, "ee.admin", "social.enabled"),
                                node("social-nick-max-length", "Max nickname length", NodeType.MODAL_NUMBER, "ee.admin", "social.nick-max-length")),
                        node("utility", "Player Utility (god/fly/heal/feed/repair/hat)", NodeType.TOGGLE, "ee.admin", "utility.enabled"),
                        node("world-control", "World Control (time/weather/gamemode)", NodeType.TOGGLE, "ee.admin", "world-control.enabled")),
                node("my-settings", "My Staff Settings", NodeType.NAVIGATE, "ee.admin", null,
                        node("debug", "Debug mode", NodeType.TOGGLE, "ee.admin", "misc.debug"),
                        node("chat-prefix", "Chat prefix", NodeType.MODAL_TEXT, "ee.admin", "misc.prefix"),
                        node("staff-location", "Save staff locations", NodeType.TOGGLE, "ee.admin", "server-controls.default-location-save"),
                        node("staff-inventory", "Save staff inventory", NodeType.TOGGLE, "ee.admin", "server-controls.default-inventory-save"),
                        node("staff-auto-gamemode", "Force survival on /staff exit", NodeType.TOGGLE, "ee.admin", "server-controls.auto-gamemode"),
                        node("staff-auto-vanish-join", "Auto-vanish staff on join", NodeType.TOGGLE, "ee.admin", "server-controls.auto-vanish-join"),
                        node("staff-broadcast-join", "Broadcast staff joins", NodeType.TOGGLE, "ee.admin", "server-controls.broadcast-join"))
        );
    }

    /**
     * Creates one node, records it in all and returns it, so the call can be nested directly as an
     * argument of its parent's call. Leaf entries pass no varargs, which gives them an empty
     * children list.
     */
    private PanelNode node(String id, String label, NodeType type, String permission, String config, PanelNode... children) {
        // List.of copies the varargs array into an unmodifiable list, so a node's children cannot
        // be changed afterwards. It also rejects null elements, so a null child would throw
        // NullPointerException at this point.
        PanelNode result = new PanelNode(id, label, "", type, permission, List.of(children), config);
        // Recording the node here, rather than walking the finished tree, is what puts every node
        // at any depth into the flat list. The nested evaluation order makes that list post-order.
        all.add(result);
        // The returned instance is the same object stored in all, so lookups through find and
        // navigation from root yield identical node objects.
        return result;
    }

    /**
     * Returns the same root instance on every call. Callers move downward from it through each
     * node's children list.
     */
    public PanelNode root() {
        return root;
    }

    /**
     * Linear scan over all, so each call costs time proportional to the node count. Returns null
     * rather than throwing when nothing matches: find("missing") gives null, while
     * find("rtp-radius") gives the MODAL_NUMBER leaf under rtp. find("root") returns the root
     * itself, because root is also recorded in all.
     */
    public PanelNode find(String id) {
        // Matching uses String.equals on the stored id, so it is exact and case-sensitive. A null
        // argument matches nothing and yields null, because every id here is a non-null literal.
        return all.stream().filter(node -> node.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Finds the node whose children list contains target, comparing through List.contains and
     * therefore PanelNode's equals. Example: parentOf(find("hunt-minutes")) returns the hunt node,
     * parentOf(find("hunt")) returns events, and parentOf(find("players")) returns root. target
     * must not be null, because contains on a List.of list throws NullPointerException for a null
     * argument.
     */
    public PanelNode parentOf(PanelNode target) {
        // Falls back to root when no node's children contain target. That covers root itself, so
        // stepping back from the top stays at the top, and any node that equals none of the
        // registry's children. Leaves have empty children lists and never match.
        return all.stream().filter(node -> node.children().contains(target)).findFirst().orElse(root);
    }
}
