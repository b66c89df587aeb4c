// Stand-in host: the console lines of STANDIN.md, each run on the server thread. Each verb fires
// the event a real server fires for that act, then carries the act out unless it was cancelled.
package standin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ConsoleLines {
    private final StandinServer server;
    public ConsoleLines(StandinServer server) { this.server = server; }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("stop")) { server.shutdown(); return; }
        if (w[0].equals("wait")) { server.pause(Integer.parseInt(w[1])); return; }
        if (!w[0].startsWith("@")) { server.dispatchCommand(server.getConsoleSender(), line.trim()); return; }
        String name = w[0].substring(1);
        String rest = line.trim().substring(w[0].length()).trim();
        StandinPlayer p = server.playerNamed(name);
        if (w.length > 1 && w[1].equals("join")) { join(p); return; }
        if (!p.isOnline() && !join(p)) return;
        if (rest.startsWith("/")) { server.playerCommand(p, rest.substring(1)); return; }
        String verb = w.length > 1 ? w[1] : "";
        String arg = rest.length() > verb.length() ? rest.substring(verb.length()).trim() : "";
        switch (verb) {
            case "quit" -> p.quit(null);
            case "chat" -> chat(p, arg);
            case "op" -> { p.setOp(true); server.out("[console] Made " + name + " a server operator"); }
            case "perm" -> { p.grant(arg, true); server.out("[console] Gave " + name + " the permission " + arg); }
            case "give" -> give(p, w);
            case "click" -> click(p, w);
            case "close" -> p.closeInventory();
            case "inv" -> inv(p);
            case "tp" -> move(p, w);
            case "hit", "kill" -> hit(p, server.playerNamed(w[2]), verb.equals("kill"));
            default -> server.out("[console] Unknown verb: " + verb);
        }
    }

    boolean join(StandinPlayer p) {
        if (p.isOnline()) return true;
        try {
            var pre = new AsyncPlayerPreLoginEvent(p.getName(), java.net.InetAddress.getLoopbackAddress(), p.getUniqueId());
            server.getPluginManager().callEvent(pre);
            if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
                p.print("kicked: " + StandinServer.strip(pre.getKickMessage()));
                return false;
            }
        } catch (RuntimeException e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Pre-login failed", e);
        }
        p.joined();
        var e = new PlayerJoinEvent(p, p.getName() + " joined the game");
        server.getPluginManager().callEvent(e);
        if (e.getJoinMessage() != null) server.broadcastMessage(e.getJoinMessage());
        return p.isOnline();
    }

    void chat(StandinPlayer p, String text) {
        var e = new AsyncPlayerChatEvent(p, text, "<%1$s> %2$s", new HashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        String msg = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
        for (Player r : e.getRecipients()) r.sendMessage(msg);
        server.getConsoleSender().sendMessage(msg);
    }

    private void give(StandinPlayer p, String[] w) {
        Material m = Material.matchMaterial(w[2]);
        if (m == null) { server.out("[console] Unknown material: " + w[2]); return; }
        int amount = w.length > 3 ? Integer.parseInt(w[3]) : 1;
        p.getInventory().addItem(new ItemStack(m, amount));
        server.out("[console] Gave " + amount + " [" + m + "] to " + p.getName());
    }

    private void click(StandinPlayer p, String[] w) {
        StandinView view = p.openView();
        if (view == null) { p.print("has no inventory open"); return; }
        int raw = Integer.parseInt(w[2]);
        String how = w.length > 3 ? w[3].toLowerCase(Locale.ROOT) : "left";
        ClickType type = switch (how) { case "right" -> ClickType.RIGHT; case "shift" -> ClickType.SHIFT_LEFT; default -> ClickType.LEFT; };
        InventoryAction action = type == ClickType.SHIFT_LEFT ? InventoryAction.MOVE_TO_OTHER_INVENTORY
                : view.getItem(raw) == null ? InventoryAction.PLACE_ALL : InventoryAction.PICKUP_ALL;
        var e = new InventoryClickEvent(view, raw, type, action, -1);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || p.openView() != view) return;
        Inventory clicked = view.getInventory(raw);
        if (clicked == null) return;
        int slot = view.convertSlot(raw);
        ItemStack item = clicked.getItem(slot);
        if (type == ClickType.SHIFT_LEFT) {
            if (item == null) return;
            Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            clicked.setItem(slot, null);
            other.addItem(item).values().forEach(left -> clicked.setItem(slot, left));
        } else {
            ItemStack cursor = p.getItemOnCursor();
            clicked.setItem(slot, cursor.getType().isAir() ? null : cursor);
            p.setItemOnCursor(item);
        }
    }

    private void inv(StandinPlayer p) {
        p.print("inventory (" + p.getGameMode() + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + "):");
        p.printContents(p.getInventory());
    }

    private void move(StandinPlayer p, String[] w) {
        World world = server.getWorld(w[2]);
        if (world == null) { server.out("[console] Unknown world: " + w[2]); return; }
        Location to = new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
        var e = new PlayerMoveEvent(p, p.getLocation(), to);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("move cancelled"); return; }
        p.setLocation(e.getTo());
        p.print(String.format(Locale.ROOT, "moved to %s %.1f %.1f %.1f", w[2], to.getX(), to.getY(), to.getZ()));
    }

    private void hit(StandinPlayer attacker, StandinPlayer victim, boolean kill) {
        if (!victim.isOnline() && !join(victim)) return;
        double dmg = kill ? victim.getHealth() : 2.0;
        var e = new EntityDamageByEntityEvent(victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, dmg, attacker);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { attacker.print("hit on " + victim.getName() + " cancelled"); return; }
        victim.setKiller(attacker);
        victim.damage(kill ? victim.getHealth() : e.getDamage(), attacker);
        if (victim.getHealth() > 0) victim.print("health " + victim.getHealth());
    }

    static String[] tail(String[] w, int from) { return Arrays.copyOfRange(w, from, w.length); }
}
