// Stand-in for the Paper API: the state of a block with an inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {

    private final Inventory inventory = new Inventory(this);

    public Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
