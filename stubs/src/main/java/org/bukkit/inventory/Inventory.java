// Stand-in for the Paper API: the nine slots of a container.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.block.Container;

public class Inventory {

    private final Container holder;
    /**
     * Nine slots always; in Paper a hopper has five, a chest 27.
     */
    private final ItemStack[] contents = new ItemStack[9];

    public Inventory(Container holder) {
        this.holder = holder;
    }

    public ItemStack[] getContents() { return contents.clone(); }
    public InventoryHolder getHolder() { return holder; }
    public Location getLocation() { return holder.getBlock().getLocation(); }

    public int firstEmpty() {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) return i;
        }
        return -1;
    }

    public void setItem(int index, ItemStack item) { contents[index] = item; }
}
