/*
 * Keeps teams in memory keyed by lower-cased name, with a reverse map from each member's UUID to
 * that key, and stores them in teams.yml. load reads the enabled flag and rebuilds both maps from
 * the file. The command methods check ownership and membership, change a Team and both maps
 * together, and then call saveData. saveData builds a YAML snapshot on the calling thread and
 * writes it in the background, while saveDataSync writes it at once. Pending invites and Call to
 * Arms requests each have a map of scheduled expiry tasks, so a newer request can cancel the task
 * of an older one. Command methods return null on success or an &-coloured error message.
 */
package com.obvara.enhanced.managers;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.models.Team;
import com.obvara.enhanced.util.Msg;
import com.obvara.enhanced.util.SchedulerBridge;
import com.obvara.enhanced.util.SerializationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages all team data, invites, chat toggles, warps, and the friendly-fire
 * setting between teammates.
 */
public class TeamManager {

    private final EventsEnhanced plugin;

    /** team-name → Team */
    private final Map<String, Team> teams = new HashMap<>();
    /** player UUID → team name (fast lookup) */
    private final Map<UUID, String> playerTeam = new HashMap<>();
    /** players toggled into team-chat mode */
    private final Set<UUID> teamChatMode = new HashSet<>();
    /** pending invites: invited player UUID → team name */
    private final Map<UUID, String> inviteTeam = new HashMap<>();
    /** latest invite expiry task per invited player */
    private final Map<UUID, SchedulerBridge.Task> inviteTasks = new HashMap<>();
    /** pending /team warp requests: target player UUID → caller UUID (one at a time) */
    private final Map<UUID, UUID> pendingCallToArms = new HashMap<>();
    /**
     * Expiry task for each target of a Call to Arms. It is cancelled when the target accepts,
     * denies or receives a newer call, and it removes itself when it fires.
     */
    private final Map<UUID, SchedulerBridge.Task> callToArmsTimeouts = new HashMap<>();
    /** last Call to Arms time per caller (epoch seconds) for the cooldown */
    private final Map<UUID, Long> lastCallToArms = new HashMap<>();

    /**
     * Read from teams.enabled in load. Within this class only create consults it, so existing
     * teams keep working while teams are disabled.
     */
    private boolean enabled;
    /**
     * Set only by load, so load must run before saveData or saveDataSync.
     */
    private File dataFile;

    public TeamManager(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    /**
     * Config values are read again on every call, so calling load a second time reloads both the
     * flag and the file.
     */
    public void load() {
        this.enabled = plugin.getConfig().getBoolean("teams.enabled", true);
        this.dataFile = new File(plugin.getDataFolder(), "teams.yml");
        loadData();
    }

    private void loadData() {
        // A missing file returns before the maps are cleared, so a reload with no file keeps the
        // teams already in memory.
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        teams.clear();
        playerTeam.clear();
        // Each top-level key is one team. An exception anywhere in a team's block skips only that
        // team, while bad member UUIDs or colours are dropped one at a time with a warning.
        for (String name : yaml.getKeys(false)) {
            try {
                // A missing owner key reaches UUID.fromString as null and throws, which the outer
                // catch turns into a skipped team.
                UUID owner = UUID.fromString(yaml.getString(name + ".owner"));
                Team team = new Team(name, owner);
                List<String> members = yaml.getStringList(name + ".members");
                for (String m : members) {
                    try {
                        team.addMember(UUID.fromString(m));
                    } catch (IllegalArgumentException exception) {
                        plugin.getLogger().warning("Skipping invalid member UUID in team " + name + ": " + m);
                    }
                }
                try {
                    // The default is WHITE when the key is absent; an unknown name leaves the
                    // colour the Team constructor set.
                    team.setColor(ChatColor.valueOf(yaml.getString(name + ".color", "WHITE")));
                } catch (IllegalArgumentException exception) {
                    plugin.getLogger().warning("Using default color for team " + name
                            + " because its saved color is invalid.");
                }
                // createSnapshot writes the warp key only when a warp exists.
                team.setTeamWarp(SerializationUtil.locationFromBase64(yaml.getString(name + ".warp")));
                team.setFriendlyFireEnabled(yaml.getBoolean(name + ".friendly-fire", false));
                // The key is lower-cased so lookups ignore case, while the Team keeps the name as
                // read.
                teams.put(name.toLowerCase(), team);
                // If a UUID is listed in two teams, the reverse index points at whichever team is
                // read last.
                for (UUID u : team.getMembers()) playerTeam.put(u, name.toLowerCase());
            } catch (Exception e) {
                plugin.getLogger().warning("Skipping corrupt team: " + name);
            }
        }
    }

    public void saveData() {
        // The snapshot is taken on the caller's thread, so the background task only writes the
        // file and never reads the live maps.
        YamlConfiguration snapshot = createSnapshot();
        SchedulerBridge.runAsync(plugin, () -> saveSnapshot(snapshot));
    }

    public void saveDataSync() {
        // Blocks until the file is written or the failure has been logged.
        saveSnapshot(createSnapshot());
    }

    /**
     * Keys are lower-cased team names. Colour, members and friendly-fire are always written, and
     * the warp only when one is set.
     */
    private YamlConfiguration createSnapshot() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Team t : teams.values()) {
            String n = t.getName().toLowerCase();
            yaml.set(n + ".owner", t.getOwner().toString());
            yaml.set(n + ".color", t.getColor().name());
            ArrayList<String> members = new ArrayList<>();
            for (UUID u : t.getMembers()) members.add(u.toString());
            yaml.set(n + ".members", members);
            if (t.getTeamWarp() != null)
                yaml.set(n + ".warp", SerializationUtil.locationToBase64(t.getTeamWarp()));
            yaml.set(n + ".friendly-fire", t.isFriendlyFireEnabled());
        }
        return yaml;
    }

    private void saveSnapshot(YamlConfiguration yaml) {
        try {
            // An I/O failure is logged and swallowed, so callers of either save method never see
            // it.
            yaml.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save teams", e);
        }
    }

    // ── Team CRUD ────────────────────────────────────────────────────────────

    /** Creates a new team owned by {@code player}. Returns null on success, error otherwise. */
    public String create(Player player, String name) {
        // The checks run in order. A player already in a team gets that error even when the name
        // is also invalid.
        if (!enabled) return "Teams are disabled.";
        if (playerTeam.containsKey(player.getUniqueId())) return "&cYou are already in a team.";
        // Existence is checked case-insensitively, so if "Red" exists, "RED" is refused.
        if (teams.containsKey(name.toLowerCase())) return "&cA team named &e" + name + " &calready exists.";
        // Example: a 21-character name is refused here, and "A.B" passes this check but fails the
        // next one.
        if (name.length() > 20) return "&cTeam name too long (max 20 characters).";
        // The name is a key in teams.yml, where a period would split it into nested keys.
        if (name.contains(".")) return "&cTeam names cannot contain a period.";

        Team team = new Team(name, player.getUniqueId());
        // New teams take the server-wide friendly-fire default, which the owner can later toggle.
        team.setFriendlyFireEnabled(plugin.getConfig().getBoolean("teams.friendly-fire", false));
        teams.put(name.toLowerCase(), team);
        playerTeam.put(player.getUniqueId(), name.toLowerCase());
        saveData();
        return null;
    }

    /** Sends a team invite to {@code target}. Returns null on success, error message otherwise. */
    public String invite(Player inviter, Player target) {
        Team team = getTeamOf(inviter);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(inviter.getUniqueId())) return "&cOnly the team owner can invite players.";
        if (playerTeam.containsKey(target.getUniqueId())) return "&e" + target.getName() + " &cis already in a team.";
        // Defaults to 6 when unset. The size is checked again in acceptInvite.
        int max = plugin.getConfig().getInt("teams.max-members", 6);
        if (team.size() >= max) return "&cYour team is full (" + max + " members max).";

        // Only one invite per target is kept, so a new invite from another team overwrites the old
        // one.
        inviteTeam.put(target.getUniqueId(), team.getName().toLowerCase());
        Msg.sendAcceptDenyPrompt(target,
                plugin.prefix() + "&e" + inviter.getName() + " &ahas invited you to join team &e"
                        + team.getName() + "&a.",
                "/team invite accept", "/team invite deny");
        Msg.send(inviter, plugin.prefix() + "&aInvite sent to &e" + target.getName() + "&a.");

        // Expire invite after configured timeout.
        long timeoutTicks = plugin.getConfig().getLong("teams.invite-timeout-seconds", 60) * 20L;
        // Cancels the task of any earlier invite to this target, so that task cannot remove the
        // new invite before its time.
        cancelInvite(target.getUniqueId());
        SchedulerBridge.Task t = SchedulerBridge.runGlobalDelayed(plugin, () -> {
            // remove returns null if the invite has already been answered, and in that case no
            // expiry message is sent.
            if (inviteTeam.remove(target.getUniqueId()) != null) {
                if (target.isOnline()) Msg.send(target, plugin.prefix() + "&cTeam invite expired.");
                if (inviter.isOnline())
                    Msg.send(inviter, plugin.prefix() + "&cYour invite to &e" + target.getName() + " &cexpired.");
            }
        }, timeoutTicks);
        // Stored so that accept, deny or a later invite can cancel this task.
        inviteTasks.put(target.getUniqueId(), t);
        return null;
    }

    /** Accepts a pending team invite for {@code player}. */
    public String acceptInvite(Player player) {
        // The invite is used up before validation, so a failed accept (team gone, full, or player
        // already in a team) still removes it.
        String teamName = inviteTeam.remove(player.getUniqueId());
        cancelInvite(player.getUniqueId());
        if (teamName == null) return "&cYou have no pending team invite.";

        Team team = teams.get(teamName);
        // Team size is checked again here, as several invites may have been sent while there was
        // room.
        if (team == null) return "&cThat team no longer exists.";
        // Guards against the player having created or joined another team since the invite was
        // sent.
        if (playerTeam.containsKey(player.getUniqueId())) return "&cYou are already in a team.";
        int max = plugin.getConfig().getInt("teams.max-members", 6);
        if (team.size() >= max) return "&cThat team is full (" + max + " members max).";

        // The Team and the reverse index are updated together, because getTeamOf reads both.
        team.addMember(player.getUniqueId());
        playerTeam.put(player.getUniqueId(), teamName);
        saveData();
        broadcastToTeam(team, plugin.prefix() + "&e" + player.getName() + " &ahas joined the team!");
        return null;
    }

    /** Denies a pending team invite. */
    public String denyInvite(Player player) {
        if (inviteTeam.remove(player.getUniqueId()) == null)
            return "&cYou have no pending team invite.";
        cancelInvite(player.getUniqueId());
        return null;
    }

    /** Removes {@code player} from their team. */
    public String leave(Player player) {
        String teamName = playerTeam.get(player.getUniqueId());
        if (teamName == null) return "&cYou are not in a team.";

        Team team = teams.get(teamName);
        // Owners are refused here; disband is the only way an owner leaves.
        if (team.getOwner().equals(player.getUniqueId()))
            return "&cTeam owners must disband the team, not leave it.";

        team.removeMember(player.getUniqueId());
        playerTeam.remove(player.getUniqueId());
        // The broadcast comes after removal, so the leaving player does not receive it.
        broadcastToTeam(team, plugin.prefix() + "&e" + player.getName() + " &chas left the team.");
        saveData();
        return null;
    }

    /** Kicks {@code target} from {@code kicker}'s team. */
    public String kick(Player kicker, Player target) {
        Team team = getTeamOf(kicker);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(kicker.getUniqueId())) return "&cOnly the team owner can kick players.";
        if (!team.hasMember(target.getUniqueId())) return "&e" + target.getName() + " &cis not in your team.";
        if (team.getOwner().equals(target.getUniqueId())) return "&cYou cannot kick yourself. Use /team disband.";

        team.removeMember(target.getUniqueId());
        playerTeam.remove(target.getUniqueId());
        broadcastToTeam(team, plugin.prefix() + "&e" + target.getName() + " &chas been kicked from the team.");
        // The kicked player was removed before the broadcast, so they are told with this direct
        // message instead.
        Msg.send(target, plugin.prefix() + "&cYou were kicked from team &e" + team.getName() + "&c.");
        saveData();
        return null;
    }

    /** Disbands the team owned by {@code player}. */
    public String disband(Player player) {
        Team team = getTeamOf(player);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(player.getUniqueId())) return "&cOnly the team owner can disband the team.";

        // The broadcast runs before the maps are cleared, so every online member, owner included,
        // sees it.
        broadcastToTeam(team, plugin.prefix() + "&cTeam &e" + team.getName() + " &chas been disbanded.");
        // Pending invites that name this team stay in inviteTeam, and acceptInvite then answers
        // them with "no longer exists".
        for (UUID u : team.getMembers()) playerTeam.remove(u);
        teams.remove(team.getName().toLowerCase());
        saveData();
        return null;
    }

    /** Sets the team color. */
    public String setColor(Player player, String colorName) {
        Team team = getTeamOf(player);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(player.getUniqueId())) return "&cOnly the team owner can set the color.";

        try {
            // toUpperCase lets "red" match RED. An unknown name throws IllegalArgumentException,
            // which is caught below.
            ChatColor color = ChatColor.valueOf(colorName.toUpperCase());
            // Only plain colors are accepted: formatting codes, MAGIC and RESET are refused even
            // though valueOf resolves them.
            if (!color.isColor())
                return "&cThat is not a valid color.";
            team.setColor(color);
            saveData();
            return null;
        } catch (IllegalArgumentException e) {
            return "&cUnknown color.";
        }
    }

    /** Sets the team warp at the caller's location. */
    public String setTeamWarp(Player player) {
        Team team = getTeamOf(player);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(player.getUniqueId()))
            return "&cOnly the team owner or an officer can set the team warp.";

        // A copy of the owner's current location is stored and saved at once.
        team.setTeamWarp(player.getLocation().clone());
        saveData();
        return null;
    }

    /** Toggles team-chat mode (only teammates see messages). */
    public void toggleTeamChat(Player player) {
        // Team membership is not checked when toggling; sendTeamMessage reports "not in a team"
        // when a message is sent. The mode lasts until it is toggled again or the player quits.
        if (teamChatMode.contains(player.getUniqueId())) {
            teamChatMode.remove(player.getUniqueId());
            Msg.send(player, plugin.prefix() + "&cTeam chat &cdisabled.");
        } else {
            teamChatMode.add(player.getUniqueId());
            Msg.send(player, plugin.prefix() + "&aTeam chat &aenabled.");
        }
    }

    /** Toggles PvP damage between teammates. */
    public String toggleFriendlyFire(Player player) {
        Team team = getTeamOf(player);
        if (team == null) return "&cYou are not in a team.";
        if (!team.getOwner().equals(player.getUniqueId()))
            return "&cOnly the team owner can change Team Combat.";
        // Flips the stored flag. The broadcast runs afterwards and reads the new value, so OFF
        // becomes "ON".
        team.setFriendlyFireEnabled(!team.isFriendlyFireEnabled());
        saveData();
        broadcastToTeam(team, plugin.prefix() + "&eTeam Combat &7is now "
                + (team.isFriendlyFireEnabled() ? "&aON" : "&cOFF") + "&7.");
        return null;
    }

    /** "Call to arms": asks every other (online) team member if they want to teleport to the caller. */
    public String callToArms(Player caller) {
        Team team = getTeamOf(caller);
        if (team == null) return "&cYou are not in a team.";

        // A negative configured cooldown is clamped to 0, which removes the wait.
        long cooldownSecs = Math.max(0L, plugin.getConfig().getLong("teams.warp-cooldown-seconds", 60));
        long now = System.currentTimeMillis() / 1000L;
        Long last = lastCallToArms.get(caller.getUniqueId());
        if (last != null) {
            // Example: with a cooldown of 60, a last call at 1000 and now at 1045, remaining is 15
            // and the call is refused. At 1060 remaining is 0 and the call goes through.
            long remaining = cooldownSecs - (now - last);
            if (remaining > 0) return "&cYou can call your team again in &e" + remaining + "s&c.";
        }
        // The cooldown starts even when no member turns out to be online.
        lastCallToArms.put(caller.getUniqueId(), now);

        int sent = 0;
        long timeoutTicks = plugin.getConfig().getLong("teams.invite-timeout-seconds", 60) * 20L;
        for (UUID uuid : team.getMembers()) {
            if (uuid.equals(caller.getUniqueId())) continue;
            Player member = Bukkit.getPlayer(uuid);
            // Bukkit.getPlayer returns null for offline members, so they get no prompt.
            if (member == null) continue;
            // A member keeps only the newest call: any earlier request and its timeout are dropped
            // first.
            clearCallToArms(uuid);
            pendingCallToArms.put(uuid, caller.getUniqueId());
            // Runs on the member's entity scheduler. The two-argument remove clears the request
            // only while it still names this caller.
            SchedulerBridge.Task timeout = SchedulerBridge.runAtEntityDelayed(plugin, member, () -> {
                pendingCallToArms.remove(uuid, caller.getUniqueId());
                callToArmsTimeouts.remove(uuid);
            }, timeoutTicks);
            callToArmsTimeouts.put(uuid, timeout);
            Msg.sendAcceptDenyPrompt(member,
                    plugin.prefix() + "&e" + caller.getName()
                            + " &ais calling the team to fight! Teleport to them?",
                    "/team warp accept", "/team warp deny");
            sent++;
        }
        // The word is singular when exactly one prompt was sent.
        return sent == 0 ? "&cNo other team members are online."
                : "&aCall to arms sent to &e" + sent + " &ateam member" + (sent == 1 ? "" : "s") + ".";
    }

    /** Accepts a pending call-to-arms and teleports the player to the caller. */
    public String acceptCallToArms(Player player) {
        // The crown restriction is checked before the request is taken, so a restricted player
        // keeps the request pending until it times out.
        if (plugin.getCrownManager().isHolderRestricted(player))
            return plugin.getCrownManager().holderBlockedMessage();
        // From here on the request is used up, even if a later check refuses the teleport.
        UUID callerUuid = pendingCallToArms.remove(player.getUniqueId());
        cancelCallToArmsTimeout(player.getUniqueId());
        if (callerUuid == null) return "&cYou have no pending team call.";
        Player caller = Bukkit.getPlayer(callerUuid);
        if (caller == null) return "&cThey're no longer online.";
        // Combat-tagged players are refused unless they hold ee.tpa.bypass.combat.
        if (plugin.getCombatManager().isTagged(player) && !player.hasPermission("ee.tpa.bypass.combat"))
            return "&cYou cannot teleport while in combat!";
        // The caller's current team is checked again, because either player may have left or been
        // kicked since the call.
        Team team = getTeamOf(caller);
        if (team == null || !team.hasMember(player.getUniqueId()))
            return "&cYou are no longer on that team.";

        // The confirmation is sent only once the async teleport finishes, and only if it succeeded.
        SchedulerBridge.teleportAsync(player, caller.getLocation())
                .thenAccept(ok -> { if (ok) Msg.send(player, plugin.prefix() + "&aTeleported to &e" + caller.getName() + "&a."); });
        return null;
    }

    /** Declines a pending call-to-arms. */
    public String denyCallToArms(Player player) {
        if (pendingCallToArms.remove(player.getUniqueId()) == null)
            return "&cYou have no pending team call.";
        // Only reached when a request existed, so there may be a timeout task to cancel.
        cancelCallToArmsTimeout(player.getUniqueId());
        return "&7Team call declined.";
    }

    private void clearCallToArms(UUID uuid) {
        // Removes the request whoever made it and cancels its timeout.
        pendingCallToArms.remove(uuid);
        cancelCallToArmsTimeout(uuid);
    }

    private void cancelCallToArmsTimeout(UUID uuid) {
        SchedulerBridge.Task task = callToArmsTimeouts.remove(uuid);
        if (task != null) task.cancel();
    }

    /** Sends a team-only chat message. */
    public void sendTeamMessage(Player sender, Component message) {
        Team team = getTeamOf(sender);
        if (team == null) {
            Msg.send(sender, plugin.prefix() + "&cYou are not in a team.");
            return;
        }
        // The Component is reduced to plain text before being joined into the &-coded line.
        String formatted = plugin.prefix() + team.getColoredName()
                + " &8[&aTeam&8] &7" + sender.getName() + "&8: &f"
                + PlainTextComponentSerializer.plainText().serialize(message);
        // The sender also receives the line, as a member of the team; offline members are skipped.
        for (UUID u : team.getMembers()) {
            Player p = Bukkit.getPlayer(u);
            if (p == null) continue;
            Msg.send(p, formatted);
        }
    }

    private void broadcastToTeam(Team team, String message) {
        // Only online members receive the message, and offline members miss it.
        for (UUID u : team.getMembers()) {
            Player p = Bukkit.getPlayer(u);
            if (p == null) continue;
            Msg.send(p, message);
        }
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public Team getTeamOf(Player player) {
        return getTeamOf(player.getUniqueId());
    }

    public Team getTeamOf(UUID uuid) {
        // Two lookups: UUID to lower-cased key, then key to Team. The result is null if either is
        // missing.
        String name = playerTeam.get(uuid);
        return name != null ? teams.get(name) : null;
    }

    public Team getTeam(String name) {
        // Case-insensitive, matching the lower-cased keys.
        return teams.get(name.toLowerCase());
    }

    public boolean sameTeam(Player a, Player b) {
        Team ta = getTeamOf(a);
        Team tb = getTeamOf(b);
        // Names are compared ignoring case. Two players who are both without a team are not
        // treated as the same team.
        return ta != null && tb != null && ta.getName().equalsIgnoreCase(tb.getName());
    }

    public Collection<Team> getAllTeams() {
        // A live read-only view: later changes to the teams show through, but callers cannot add
        // or remove teams.
        return Collections.unmodifiableCollection(teams.values());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInTeamChat(Player p) {
        return teamChatMode.contains(p.getUniqueId());
    }

    public String getPendingInviteTeam(Player p) {
        // Returns the lower-cased team key, not the name as written.
        return inviteTeam.get(p.getUniqueId());
    }

    private void cancelInvite(UUID uuid) {
        // Used by invite, acceptInvite and denyInvite so that a finished or replaced invite's
        // expiry task never fires.
        SchedulerBridge.Task t = inviteTasks.remove(uuid);
        if (t != null) t.cancel();
    }

    public void onPlayerQuit(Player player) {
        // Only team-chat mode is dropped. Invites, Call to Arms requests and cooldowns stay in
        // their maps.
        teamChatMode.remove(player.getUniqueId());
        // pending invites expire naturally
    }
}
