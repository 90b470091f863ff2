/*
 * Silences repeated redstone activations of dispensers and droppers that hold no items. onRedstone
 * counts rising edges per block position in a cache whose entries expire one second after being
 * written. When the count passes the configured limit and the inventory is empty, the position
 * enters the locked cache for up to five minutes and the new current is forced to zero. While a
 * block is locked, onDispense cancels its dispensing, and a later rising edge or an item moved in
 * through onItemMove can release it.
 */
package dev.sova.antilag.module;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.config.PluginConfig;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Детектор idle redstone-loops: дроппер или диспенсер, который
 * раз за разом активируется с пустым инвентарём.
 *
 * <p>Слушает {@link BlockRedstoneEvent}: если диспенсер/дроппер активируется
 * чаще {@code getIdleMaxEmptyActivationsPerSecond()} раз в секунду при пустом
 * инвентаре, блок помечается как заблокированный и сигнал на нём гасится,
 * пока в контейнер не попадут предметы.</p>
 */
public final class IdleLoopDetector implements Listener {

    private final PluginConfig config;
    private final Cache<String, AtomicInteger> activations;
    private final Cache<String, Boolean> locked;

    public IdleLoopDetector(SovaAntiLag plugin) {
        this.config = plugin.getPluginConfig();
        this.activations = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .maximumSize(20_000)
            .build();
        this.locked = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .maximumSize(20_000)
            .build();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRedstone(BlockRedstoneEvent event) {
        if (!config.isIdleLoopEnabled()) return;
        Block block = event.getBlock();
        if (!isDispenserLike(block.getType())) return;

        // Only rising edges are counted: 0→15 passes, while 15→0 or 7→15 return here.
        if (event.getOldCurrent() > 0 || event.getNewCurrent() <= 0) return;

        String key = keyOf(block);
        // Boolean.TRUE.equals also covers the null that getIfPresent returns for an unlocked key.
        if (Boolean.TRUE.equals(locked.getIfPresent(key))) {
            // Цикл уже распознан: проверяем, появился ли ресурс.
            if (isEmpty(block)) {
                event.setNewCurrent(0);
            } else {
                // Unlocking lets this signal through unchanged; counting resumes on the next
                // rising edge.
                locked.invalidate(key);
            }
            return;
        }

        int rate = bump(key);
        // The counter is tested first, so the block state is read only once the rate is over the
        // limit. With a limit of 4, the fifth activation within the window locks an empty block.
        if (rate > config.getIdleMaxEmptyActivationsPerSecond() && isEmpty(block)) {
            locked.put(key, Boolean.TRUE);
            event.setNewCurrent(0);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDispense(BlockDispenseEvent event) {
        if (!config.isIdleLoopEnabled()) return;
        Block block = event.getBlock();
        if (!isDispenserLike(block.getType())) return;

        // Если цикл зарегистрирован как idle, дополнительно отменяем выброс.
        if (Boolean.TRUE.equals(locked.getIfPresent(keyOf(block)))) {
            event.setCancelled(true);
        }
    }

    /**
     * Дополнительно следим за перемещением предметов в контейнеры.
     * Если предмет попал в заблокированный контейнер — снимаем блокировку.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemMove(InventoryMoveItemEvent event) {
        if (!config.isIdleLoopEnabled()) return;
        // Skips the holder lookup while no block is locked.
        if (locked.size() == 0) return;

        InventoryHolder holder = event.getDestination().getHolder();
        if (holder instanceof Container container) {
            // Invalidation runs for any container destination; for a position that is not locked
            // it changes nothing.
            locked.invalidate(keyOf(container.getBlock()));
        }
    }

    private int bump(String key) {
        try {
            // incrementAndGet changes the stored counter without rewriting the cache entry. The
            // count therefore spans at most one second from the first activation, after which a
            // fresh counter starts at 1.
            return activations.get(key, AtomicInteger::new).incrementAndGet();
        } catch (ExecutionException e) {
            AtomicInteger fallback = new AtomicInteger();
            activations.put(key, fallback);
            return fallback.incrementAndGet();
        }
    }

    private boolean isEmpty(Block block) {
        BlockState state = block.getState();
        // A block whose state is not a Container is reported as not empty, so it can never become
        // locked.
        if (state instanceof Container c) {
            Inventory inv = c.getInventory();
            // Null and AIR slots both count as empty.
            for (ItemStack is : inv.getContents()) {
                if (is != null && is.getType() != Material.AIR) return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isDispenserLike(Material m) {
        return m == Material.DISPENSER || m == Material.DROPPER;
    }

    private static String keyOf(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }
}
