package com.obvara.enhanced.listeners;

import com.obvara.enhanced.EventsEnhanced;
import com.obvara.enhanced.util.Msg;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Feeds CombatManager: player-versus-player hits (melee or projectile) tag both sides, commands in
 * combat.blocked-commands are refused while tagged, and death/quit end the tag. Deaths also count
 * towards the kill/death leaderboard; the death spot is kept for /back.
 */
public class CombatListener implements Listener {

    private final EventsEnhanced plugin;

    public CombatListener(EventsEnhanced plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = null;
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) attacker = p;
        // Hurting yourself (e.g. your own arrow) is not combat.
        if (attacker == null || attacker.equals(victim)) return;
        plugin.getCombatManager().tag(attacker, victim);
    }

    /** Teammates can't hurt each other while their team's Team Combat (TeamGui) is off. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeammateDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = event.getDamager() instanceof Player p ? p
                : event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player s ? s : null;
        var teams = plugin.getTeamManager();
        if (attacker != null && !attacker.equals(victim) && teams.sameTeam(attacker, victim)
                && !teams.getTeamOf(attacker).isFriendlyFireEnabled()) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getCombatManager().isTagged(player)) return;
        String msg = event.getMessage();
        // "/Home base" -> "home"; a namespaced "/plugin:home" is matched as "home" too.
        String label = msg.length() > 1 ? msg.substring(1).split(" ")[0].toLowerCase() : "";
        label = label.substring(label.indexOf(':') + 1);
        if (!plugin.getCombatManager().isCommandBlocked(label)) return;
        event.setCancelled(true);
        Msg.send(player, plugin.prefix() + plugin.getConfig().getString("combat.messages.blocked-command",
                "&cYou cannot use that command while in combat!"));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        plugin.getStatsManager().addDeath(victim);
        if (killer != null && !killer.equals(victim)) plugin.getStatsManager().addKill(killer);
        plugin.getCombatManager().onPlayerDeath(victim);
        plugin.getBackManager().onPlayerDeath(victim, victim.getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getCombatManager().onPlayerQuit(event.getPlayer());
    }
}
