// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockPistonExtendEvent extends BlockEvent implements Cancellable {

    /**
     * No direction or moved blocks, unlike Paper.
     */
    public BlockPistonExtendEvent(Block block) {
        super(block);
    }
}
