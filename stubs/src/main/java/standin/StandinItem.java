// Stand-in host: an item lying on the ground.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandinItem extends StandinEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;
    StandinItem(StandinServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), EntityType.ITEM, location);
        this.stack = stack.clone();
    }
    @Override public ItemStack getItemStack() { return stack.clone(); }
    @Override public void setItemStack(ItemStack s) { stack = s.clone(); }
    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public void setPickupDelay(int d) { pickupDelay = d; }
    /**
     * Gives the material constant's name, unlike Bukkit, which gives the item's display name.
     */
    @Override public String getName() { return stack.getType().name(); }
}
