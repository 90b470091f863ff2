// Stand-in for the Paper API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {

    /**
     * Takes no breaking player, unlike Paper.
     */
    public BlockBreakEvent(Block block) {
        super(block);
    }
}
