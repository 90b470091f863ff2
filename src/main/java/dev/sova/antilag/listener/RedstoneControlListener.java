/*
 * On each redstone current change, counts activity on the block's chunk record and, when
 * ActionManager decides that chunk is to be suppressed, forces the new current to 0 so the block
 * stays unpowered.
 */
package dev.sova.antilag.listener;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.manager.ActionManager;
import dev.sova.antilag.manager.HeuristicManager;
import dev.sova.antilag.model.ChunkData;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Counts redstone activity per chunk and cuts the redstone power output of chunks
 * the action manager wants suppressed.
 */
public final class RedstoneControlListener implements Listener {

    private final HeuristicManager heuristics;
    private final ActionManager actions;

    public RedstoneControlListener(SovaAntiLag plugin) {
        this.heuristics = plugin.getHeuristicManager();
        this.actions = plugin.getActionManager();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onRedstone(BlockRedstoneEvent event) {
        Chunk chunk = event.getBlock().getChunk();
        ChunkData data = heuristics.getOrCreate(chunk);
        // Counting comes before the suppression check, so suppressed chunks keep accumulating
        // redstone counts.
        data.incrementRedstone();

        if (actions.shouldSuppressRedstone(data)) {
            // This event cannot be cancelled, so power is cut by overriding the new current.
            event.setNewCurrent(0);
        }
    }
}
