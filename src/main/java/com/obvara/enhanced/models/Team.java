/*
 * Models a named team with a fixed name and owner, plus a member set, colour, optional warp and
 * friendly-fire flag that can change later. Members are kept in join order.
 */
package com.obvara.enhanced.models;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;

public class Team {
    private final String name;
    private final UUID owner;
    /** Includes the owner; kept in join order so menus list members stably. */
    private final Set<UUID> members = new LinkedHashSet<>();
    private ChatColor color = ChatColor.WHITE;
    private Location teamWarp;
    private boolean friendlyFireEnabled;

    public Team(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        // The owner is added here, so a new team starts with size() 1.
        members.add(owner);
    }

    public String getName() { return name; }
    public UUID getOwner() { return owner; }
    /** The name in the team colour, as '&' text for Msg. */
    public String getColoredName() { return "&" + color.getChar() + name; }

    /**
     * This is a read-only view of the live set, so it reflects later joins and leaves.
     */
    public Collection<UUID> getMembers() { return Collections.unmodifiableSet(members); }
    /**
     * Adding a UUID that is already a member does nothing, so it keeps its original join position.
     */
    public void addMember(UUID uuid) { members.add(uuid); }
    public void removeMember(UUID uuid) { members.remove(uuid); }
    public boolean hasMember(UUID uuid) { return members.contains(uuid); }
    public int size() { return members.size(); }

    public ChatColor getColor() { return color; }
    public void setColor(ChatColor color) { this.color = color; }

    public Location getTeamWarp() { return teamWarp; }
    public void setTeamWarp(Location teamWarp) { this.teamWarp = teamWarp; }

    public boolean isFriendlyFireEnabled() { return friendlyFireEnabled; }
    public void setFriendlyFireEnabled(boolean friendlyFireEnabled) { this.friendlyFireEnabled = friendlyFireEnabled; }
}
