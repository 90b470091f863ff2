/*
 * Holds a rapidly toggling redstone lamp switched on. Each on/off transition bumps a per-position
 * counter in a cache whose entries expire one second after creation. Once the count exceeds the
 * configured limit, the position is put into a locked cache. While that entry lives, every
 * transition's new current is forced to full power. The lock lasts the configured duration, but
 * never less than one second.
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
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Limit на частоту переключения редстоун-ламп.
 *
 * <p>Каждое изменение состояния {@code REDSTONE_LAMP} считается за событие.
 * Если лампа переключается более {@code getLightMaxTogglesPerSecond()}
 * раз за секунду, она «залочивается» в активное состояние на
 * {@code getLightLockDurationSeconds()} секунд.</p>
 */
public final class LightSpamLimiter implements Listener {

    /**
     * 15 is the highest redstone signal strength.
     */
    private static final int FULL_POWER = 15;

    private final PluginConfig config;
    private final Cache<String, AtomicInteger> toggles;
    private final Cache<String, Boolean> locked;

    public LightSpamLimiter(SovaAntiLag plugin) {
        this.config = plugin.getPluginConfig();
        this.toggles = CacheBuilder.newBuilder()
            .expireAfterWrite(1, TimeUnit.SECONDS)
            .maximumSize(20_000)
            .build();
        this.locked = CacheBuilder.newBuilder()
            .expireAfterWrite(Math.max(1, config.getLightLockDurationSeconds()), TimeUnit.SECONDS)
            .maximumSize(20_000)
            .build();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRedstone(BlockRedstoneEvent event) {
        if (!config.isLightSpamEnabled()) return;
        Block block = event.getBlock();
        if (block.getType() != Material.REDSTONE_LAMP) return;

        boolean oldState = event.getOldCurrent() > 0;
        boolean newState = event.getNewCurrent() > 0;
        // A change of strength without switching, such as 3→15, is not a toggle and is ignored.
        if (oldState == newState) return;

        String key = keyOf(block);
        // A locked lamp is forced to full power on every transition, including switching off, and
        // returns before bump, so those transitions are not counted.
        if (Boolean.TRUE.equals(locked.getIfPresent(key))) {
            event.setNewCurrent(FULL_POWER);
            return;
        }

        int rate = bump(key);
        // With a limit of 10, the eleventh toggle inside the one-second window locks the lamp.
        if (rate > config.getLightMaxTogglesPerSecond()) {
            locked.put(key, Boolean.TRUE);
            // Лампу фиксируем во включённом состоянии.
            event.setNewCurrent(FULL_POWER);
        }
    }

    private int bump(String key) {
        try {
            // Like the write-expiring counter above, the count spans at most one second from the
            // first toggle.
            return toggles.get(key, AtomicInteger::new).incrementAndGet();
        } catch (ExecutionException e) {
            AtomicInteger fallback = new AtomicInteger();
            toggles.put(key, fallback);
            return fallback.incrementAndGet();
        }
    }

    private static String keyOf(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }
}
