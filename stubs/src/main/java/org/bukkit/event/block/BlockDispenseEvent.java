// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockDispenseEvent extends BlockEvent implements Cancellable {

    /**
     * No item or velocity, unlike Paper.
     */
    public BlockDispenseEvent(Block block) {
        super(block);
    }
}
