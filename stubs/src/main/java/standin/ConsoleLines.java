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
            case "sign" -> sign(p, w);
            case "book" -> book(p, arg);
            case "use" -> use(p, w);
            case "consume" -> consume(p, w);
            case "throw" -> throwPotion(p, w);
            case "brew" -> brew(p, w);
            case "portal" -> portal(p, w);
            case "spawn" -> spawn(p, w);
            case "sneak" -> sneak(p);
            case "pearl" -> pearl(p, arg.equals("land"));
            case "wear" -> wear(p, w);
            case "smith" -> smith(p, w);
            case "enchant" -> enchant(p, w);
            case "craft" -> craft(p);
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
        ItemStack stack = new ItemStack(m, amount);
        if (w.length > 4 && stack.getItemMeta() instanceof org.bukkit.inventory.meta.PotionMeta pm) {
            pm.setBasePotionType(org.bukkit.potion.PotionType.valueOf(w[4].toUpperCase(Locale.ROOT)));
            stack.setItemMeta(pm);
        }
        p.getInventory().addItem(stack);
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
        victim.damage(kill ? victim.getHealth() : e.getDamage(), attacker);
        if (victim.getHealth() > 0) victim.print("health " + victim.getHealth());
    }

    // Done in the sign editor after typing one line: the sign change event, then the lines are written.
    private void sign(StandinPlayer p, String[] w) {
        org.bukkit.block.Sign s = p.takeEditingSign();
        if (s == null) { p.print("has no sign open"); return; }
        String[] lines = s.getLines();
        lines[Integer.parseInt(w[2])] = String.join(" ", tail(w, 3));
        var e = new org.bukkit.event.block.SignChangeEvent(s.getBlock(), p, lines);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || !s.getBlock().getType().name().endsWith("SIGN")) return;
        for (int i = 0; i < 4; i++) s.setLine(i, e.getLine(i));
    }

    // Done in the book editor of the book and quill in hand: the edit event, then the book gets the pages.
    private void book(StandinPlayer p, String text) {
        int slot = p.getInventory().getHeldItemSlot();
        ItemStack held = p.getInventory().getItem(slot);
        if (held == null || held.getType() != Material.WRITABLE_BOOK) { p.print("holds no book and quill"); return; }
        var meta = (org.bukkit.inventory.meta.BookMeta) held.getItemMeta();
        meta.setPages(text);
        var e = new org.bukkit.event.player.PlayerEditBookEvent(p, meta);
        server.getPluginManager().callEvent(e);
        if (!e.isCancelled() && p.getInventory().getItem(slot) == held) held.setItemMeta(e.getNewBookMeta());
    }

    // Right-click into the air with the item in hand (after selecting hotbar slot w[2] if given); with no
    // block to use, the event arrives cancelled.
    private void use(StandinPlayer p, String[] w) {
        if (w.length > 2) p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
        ItemStack item = p.getInventory().getItemInMainHand();
        var e = new org.bukkit.event.player.PlayerInteractEvent(p, org.bukkit.event.block.Action.RIGHT_CLICK_AIR,
                item == null || item.getType().isAir() ? null : item, null, org.bukkit.inventory.EquipmentSlot.HAND);
        e.setUseInteractedBlock(org.bukkit.event.Event.Result.DENY); // the air has no block to use
        server.getPluginManager().callEvent(e);
    }

    // Eats or drinks the item in hand (after selecting hotbar slot w[2] if given): the consume event, then a
    // potion's effects apply and a bottle is left.
    private void consume(StandinPlayer p, String[] w) {
        if (w.length > 2) p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item == null || item.getType().isAir()) { p.print("holds nothing to consume"); return; }
        var e = new org.bukkit.event.player.PlayerItemConsumeEvent(p, item.clone());
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("consuming " + item.getType() + " cancelled"); return; }
        if (e.getItem().getItemMeta() instanceof org.bukkit.inventory.meta.PotionMeta m) {
            for (var effect : m.getAllEffects()) p.applyEffect(effect, org.bukkit.event.entity.EntityPotionEffectEvent.Cause.POTION_DRINK);
            p.getInventory().setItemInMainHand(new ItemStack(Material.GLASS_BOTTLE));
        } else {
            item.setAmount(item.getAmount() - 1);
            p.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        }
        p.print("consumed " + item.getType() + ", effects: " + p.getActivePotionEffects());
    }

    // Throws the splash or lingering potion in hand: the launch event, then where it lands the splash event,
    // then its effects apply to the living entities within 4 blocks (a lingering one leaves a cloud on them).
    private void throwPotion(StandinPlayer p, String[] w) {
        if (w.length > 2) p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item == null || (item.getType() != Material.SPLASH_POTION && item.getType() != Material.LINGERING_POTION)) { p.print("holds no splash or lingering potion"); return; }
        var potion = new StandinMob.Potion(server, p.getLocation(), item, p);
        var launch = new org.bukkit.event.entity.ProjectileLaunchEvent(potion);
        server.getPluginManager().callEvent(launch);
        if (launch.isCancelled()) { p.print("throw cancelled"); return; }
        item.setAmount(item.getAmount() - 1);
        p.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        var hit = new java.util.HashMap<org.bukkit.entity.LivingEntity, Double>();
        for (var en : potion.getNearbyEntities(4, 4, 4)) if (en instanceof org.bukkit.entity.LivingEntity l) hit.put(l, 1.0);
        boolean lingering = item.getType() == Material.LINGERING_POTION;
        org.bukkit.event.Event e = lingering ? new org.bukkit.event.entity.LingeringPotionSplashEvent(potion) : new org.bukkit.event.entity.PotionSplashEvent(potion, hit);
        server.getPluginManager().callEvent(e);
        if (((org.bukkit.event.Cancellable) e).isCancelled()) { p.print("potion splash cancelled"); return; }
        var cause = lingering ? org.bukkit.event.entity.EntityPotionEffectEvent.Cause.AREA_EFFECT_CLOUD : org.bukkit.event.entity.EntityPotionEffectEvent.Cause.POTION_SPLASH;
        for (var l : hit.keySet()) for (var effect : potion.getEffects()) ((StandinLivingEntity) l).applyEffect(effect, cause);
        p.print("potion splashed on " + hit.size() + " entities");
    }

    // Brews at a brewing stand at Name's feet: the potions of hotbar slots 0-2 and one ingredient from the
    // inventory go in, the brew event fires, and unless cancelled the ingredient is used up. The stand-in
    // knows no brewing recipes, so the bottles come back to the hotbar as they went in.
    private void brew(StandinPlayer p, String[] w) {
        Material ingredient = Material.matchMaterial(w[2]);
        if (ingredient == null || !p.getInventory().contains(ingredient)) { p.print("has no " + w[2] + " to brew with"); return; }
        var block = p.getLocation().getBlock();
        block.setType(Material.BREWING_STAND);
        var stand = new StandinInventory(null, org.bukkit.event.inventory.InventoryType.BREWING, 5, "Brewing Stand");
        for (int i = 0; i < 3; i++) stand.setItem(i, p.getInventory().getItem(i));
        stand.setIngredient(new ItemStack(ingredient));
        var e = new org.bukkit.event.inventory.BrewEvent(block, stand);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("brewing cancelled"); return; }
        p.getInventory().removeItem(new ItemStack(ingredient));
        p.print("brewed with " + ingredient);
    }

    // Steps into an end or nether portal: the portal event, then the trip to that dimension unless cancelled.
    private void portal(StandinPlayer p, String[] w) {
        boolean end = w.length < 3 || w[2].equalsIgnoreCase("end");
        var cause = end ? org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.END_PORTAL : org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.NETHER_PORTAL;
        World to = server.getWorld(end ? "world_the_end" : p.getWorld().getName().equals("world_nether") ? "world" : "world_nether");
        var e = new org.bukkit.event.player.PlayerPortalEvent(p, p.getLocation(), to.getSpawnLocation(), cause);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled() || e.getTo() == null) { p.print("portal travel cancelled"); return; }
        p.setLocation(e.getTo());
        p.print(String.format(Locale.ROOT, "teleported to %s %.1f %.1f %.1f", e.getTo().getWorld().getName(), e.getTo().getX(), e.getTo().getY(), e.getTo().getZ()));
    }

    // Creatures of that type spawn next to Name (creature spawn event; a cancelled one never appears).
    private void spawn(StandinPlayer p, String[] w) {
        var type = org.bukkit.entity.EntityType.valueOf(w[2].toUpperCase(Locale.ROOT));
        int count = w.length > 3 ? Integer.parseInt(w[3]) : 1, spawned = 0;
        for (int i = 0; i < count; i++) {
            var e = p.getWorld().spawnEntity(p.getLocation().add(1, 0, 0), type);
            if (p.getWorld().getEntities().contains(e)) spawned++;
        }
        server.out("[console] Spawned " + spawned + " of " + count + " " + type + " next to " + p.getName());
    }

    // Presses or lets go of sneak: the toggle event, then the new pose unless it was cancelled.
    private void sneak(StandinPlayer p) {
        var e = new org.bukkit.event.player.PlayerToggleSneakEvent(p, !p.isSneaking());
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("sneak cancelled"); return; }
        p.setSneaking(e.isSneaking());
        p.print(e.isSneaking() ? "sneaks" : "stands up");
    }

    // Throws the ender pearl in hand (launch event; it flies 8 blocks east), or with "land" the pearl Name
    // threw first comes down: the hit event, then Name is teleported to it unless the hit was cancelled.
    private void pearl(StandinPlayer p, boolean land) {
        if (land) {
            var pearl = p.getWorld().getEntities().stream().filter(e -> e instanceof StandinMob.Pearl x && x.getShooter() == p).findFirst().orElse(null);
            if (pearl == null) { p.print("has no ender pearl in flight"); return; }
            var hit = new org.bukkit.event.entity.ProjectileHitEvent(pearl, null, pearl.getLocation().getBlock().getRelative(0, -1, 0));
            server.getPluginManager().callEvent(hit);
            pearl.remove();
            if (hit.isCancelled()) p.print("ender pearl landing cancelled");
            else p.teleport(pearl.getLocation(), org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.ENDER_PEARL);
            return;
        }
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item == null || item.getType() != Material.ENDER_PEARL) { p.print("holds no ender pearl"); return; }
        var pearl = new StandinMob.Pearl(server, p.getLocation().add(8, 0, 0));
        pearl.setShooter(p);
        var launch = new org.bukkit.event.entity.ProjectileLaunchEvent(pearl);
        server.getPluginManager().callEvent(launch);
        if (launch.isCancelled()) { p.print("throw cancelled"); return; }
        item.setAmount(item.getAmount() - 1);
        p.getInventory().setItemInMainHand(item.getAmount() > 0 ? item : null);
        ((StandinWorld) p.getWorld()).addEntity(pearl);
        p.print("threw an ender pearl");
    }

    // Puts on the piece from Name's inventory (anything but chestplate, elytra, leggings or boots goes on
    // the head), the old piece taking its place; then Paper's armour change event (not cancellable).
    private void wear(StandinPlayer p, String[] w) {
        Material m = Material.matchMaterial(w[2]);
        var inv = p.getInventory();
        int from = m == null ? -1 : inv.first(m);
        if (from < 0 || from >= 36) { p.print("has no " + w[2] + " to wear"); return; }
        String n = m.name();
        var slot = n.endsWith("_CHESTPLATE") || m == Material.ELYTRA ? com.destroystokyo.paper.event.player.PlayerArmorChangeEvent.SlotType.CHEST
                : n.endsWith("_LEGGINGS") ? com.destroystokyo.paper.event.player.PlayerArmorChangeEvent.SlotType.LEGS
                : n.endsWith("_BOOTS") ? com.destroystokyo.paper.event.player.PlayerArmorChangeEvent.SlotType.FEET
                : com.destroystokyo.paper.event.player.PlayerArmorChangeEvent.SlotType.HEAD;
        int armor = 39 - slot.ordinal();
        ItemStack old = inv.getItem(armor), item = inv.getItem(from);
        inv.setItem(armor, item);
        inv.setItem(from, old);
        p.print("wears " + m);
        server.getPluginManager().callEvent(new com.destroystokyo.paper.event.player.PlayerArmorChangeEvent(p, slot, old, item));
    }

    // Upgrades the item in hand at a smithing table into that material (meta kept): the prepare event shows
    // the result, and Name takes it unless a plug-in cleared it.
    private void smith(StandinPlayer p, String[] w) {
        Material m = Material.matchMaterial(w[2]);
        ItemStack base = p.getInventory().getItemInMainHand();
        if (m == null || base == null || base.getType().isAir()) { p.print("has nothing to upgrade into " + w[2]); return; }
        ItemStack result = base.clone();
        result.setType(m);
        var table = new StandinInventory(null, org.bukkit.event.inventory.InventoryType.SMITHING, 4, "Upgrade Gear");
        table.setItem(1, base.clone());
        var e = new org.bukkit.event.inventory.PrepareSmithingEvent(new StandinView(p, table), result);
        server.getPluginManager().callEvent(e);
        if (e.getResult() == null || e.getResult().getType().isAir()) { p.print("smithing gives no result"); return; }
        p.getInventory().setItemInMainHand(e.getResult());
        p.print("upgraded to " + e.getResult().getType());
    }

    // Puts the item in hand on an enchanting table that offers that enchantment and level: the prepare
    // event, then unless it was cancelled Name takes the offer and the item gets the enchantment.
    private void enchant(StandinPlayer p, String[] w) {
        ItemStack item = p.getInventory().getItemInMainHand();
        var ench = org.bukkit.enchantments.Enchantment.getByName(w[2]);
        if (item == null || item.getType().isAir() || ench == null) { p.print("can't enchant with " + w[2]); return; }
        int level = w.length > 3 ? Integer.parseInt(w[3]) : 1;
        var offers = new org.bukkit.enchantments.EnchantmentOffer[] {new org.bukkit.enchantments.EnchantmentOffer(ench, level, level * 10)};
        var table = new StandinInventory(null, org.bukkit.event.inventory.InventoryType.ENCHANTING, 2, "Enchant");
        var e = new org.bukkit.event.enchantment.PrepareItemEnchantEvent(new StandinView(p, table), p, item, offers);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("enchanting cancelled"); return; }
        item.addUnsafeEnchantment(ench, level);
        p.print("enchanted " + item.getType() + " with " + w[2] + " " + level);
    }

    // Crafts at a crafting table whose 3x3 grid holds hotbar slots 0-8, row by row: the registered shaped
    // recipe that fits from the top-left fills the result slot, Name clicks it (click event), and unless
    // cancelled one item of each grid slot is used up and the result goes into the inventory.
    private void craft(StandinPlayer p) {
        var inv = p.getInventory();
        org.bukkit.inventory.ShapedRecipe recipe = null;
        for (var r : server.getRecipes().values()) if (r instanceof org.bukkit.inventory.ShapedRecipe s && fits(s, inv)) recipe = s;
        if (recipe == null) { p.print("has no recipe that fits the hotbar"); return; }
        var table = new StandinInventory(p, org.bukkit.event.inventory.InventoryType.WORKBENCH, 10, "Crafting");
        for (int i = 0; i < 9; i++) table.setItem(i + 1, inv.getItem(i));
        table.setItem(0, recipe.getResult());
        var e = new InventoryClickEvent(new StandinView(p, table), 0, ClickType.LEFT, InventoryAction.PICKUP_ALL, -1);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) { p.print("crafting " + recipe.getKey() + " cancelled"); return; }
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (s != null) { s.setAmount(s.getAmount() - 1); inv.setItem(i, s.getAmount() > 0 ? s : null); }
        }
        inv.addItem(recipe.getResult());
        p.print("crafted " + recipe.getResult().getAmount() + " " + recipe.getResult().getType() + " (" + recipe.getKey() + ")");
    }

    private static boolean fits(org.bukkit.inventory.ShapedRecipe r, Inventory inv) {
        String[] shape = r.getShape();
        var choices = r.getChoiceMap();
        for (int i = 0; i < 9; i++) {
            char k = i / 3 < shape.length && i % 3 < shape[i / 3].length() ? shape[i / 3].charAt(i % 3) : ' ';
            ItemStack s = inv.getItem(i);
            if (k == ' ' ? s != null && !s.getType().isAir() : choices.get(k) == null || !choices.get(k).test(s)) return false;
        }
        return true;
    }

    static String[] tail(String[] w, int from) { return Arrays.copyOfRange(w, from, w.length); }
}
