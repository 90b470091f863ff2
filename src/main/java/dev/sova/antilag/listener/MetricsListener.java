/*
 * Feeds per-chunk counters in HeuristicManager from block and entity events. Piston moves and
 * dispenses raise a chunk's redstone count; hopper transfers, crop growth, block breaks and mob
 * deaths raise its useful count. Handlers only read events at MONITOR priority, and all of them
 * pass through two helpers that resolve the chunk and skip locations without a world.
 */
package dev.sova.antilag.listener;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.manager.HeuristicManager;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;

/**
 * Passively counts redstone and "useful" events per chunk for the heuristic score.
 */
public final class MetricsListener implements Listener {

    private final HeuristicManager heuristics;

    /**
     * The manager is fetched once, so the plugin must create it before constructing this listener.
     */
    public MetricsListener(SovaAntiLag plugin) {
        this.heuristics = plugin.getHeuristicManager();
    }

    // --- Redstone ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        countRedstone(event.getBlock().getLocation());
    }

    /**
     * With ignoreCancelled set, events another plugin cancelled are not counted, since that
     * activity never takes place.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        countRedstone(event.getBlock().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        countRedstone(event.getBlock().getLocation());
    }

    // --- Useful work ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHopperMove(InventoryMoveItemEvent event) {
        // The destination can have no location, for inventories not tied to a block; the source is
        // tried next, and if both are null countUseful drops the event.
        Location loc = event.getDestination().getLocation();
        if (loc == null) {
            loc = event.getSource().getLocation();
        }
        countUseful(loc);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGrow(BlockGrowEvent event) {
        countUseful(event.getBlock().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        countUseful(event.getBlock().getLocation());
    }

    /**
     * No ignoreCancelled here, so every death delivered to this handler is counted.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onMobDeath(EntityDeathEvent event) {
        countUseful(event.getEntity().getLocation());
    }

    /**
     * A location that is null or has no world has no chunk to resolve, so it is skipped;
     * getOrCreate builds a chunk record on the first event seen there.
     */
    private void countRedstone(Location loc) {
        if (loc == null || loc.getWorld() == null) {
            return;
        }
        heuristics.getOrCreate(loc.getChunk()).incrementRedstone();
    }

    private void countUseful(Location loc) {
        if (loc == null || loc.getWorld() == null) {
            return;
        }
        heuristics.getOrCreate(loc.getChunk()).incrementUseful();
    }
}
