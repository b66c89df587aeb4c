// Stand-in host: the state of a block: containers keep their inventory, signs their lines.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.ShulkerBox;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandinBlockState implements Chest, ShulkerBox, Sign {
    private Material type;
    private final Block block;
    private final StandinInventory inventory;
    private final String[] lines = {"", "", "", ""};
    private boolean editable = true;

    StandinBlockState(Material type, Block block) {
        this.type = type; this.block = block;
        this.inventory = new StandinInventory(this, type.name().endsWith("SHULKER_BOX") ? InventoryType.SHULKER_BOX : InventoryType.CHEST, 27, "Chest");
    }
    @Override public Material getType() { return type; }
    @Override public void setType(Material t) { type = t; }
    @Override public BlockData getBlockData() { return StandinBlock.data(type); }
    @Override public Block getBlock() { return block; }
    @Override public Location getLocation() { return block == null ? null : block.getLocation(); }
    @Override public World getWorld() { return block == null ? null : block.getWorld(); }
    @Override public boolean update() { return update(false); }
    // Puts the block back as this state holds it, with its contents, as a real server does.
    @Override public boolean update(boolean force) {
        // The force flag is ignored here and true is always returned, whereas Bukkit's
        // update(false) fails and returns false when the block's current type no longer matches
        // this state's type.
        if (block != null) { block.setType(type); ((StandinWorld) block.getWorld()).putState(block, this); }
        return true;
    }
    @Override public boolean update(boolean force, boolean physics) { return update(force); }
    @Override public Inventory getInventory() { return inventory; }
    /**
     * This hands back the same live inventory as getInventory, while Bukkit gives a separate
     * snapshot copy that only takes effect on update.
     */
    @Override public Inventory getSnapshotInventory() { return inventory; }
    @Override public String getLine(int i) { return lines[i]; }
    @Override public void setLine(int i, String l) { lines[i] = l; }
    @Override public String[] getLines() { return lines.clone(); }
    @Override public net.kyori.adventure.text.Component line(int i) { return net.kyori.adventure.text.Component.text(lines[i]); }
    @Override public void line(int i, net.kyori.adventure.text.Component l) { lines[i] = StandinServer.plain(l); }
    @Override public void setEditable(boolean e) { editable = e; }
    @Override public boolean isEditable() { return editable; }
}
