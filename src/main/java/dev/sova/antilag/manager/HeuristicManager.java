package dev.sova.antilag.manager;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.config.PluginConfig;
import dev.sova.antilag.model.ChunkData;
import dev.sova.antilag.util.SchedulerAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;

/**
 * Главный аналитический модуль. Периодически просматривает все отслеживаемые чанки,
 * вычисляет для каждого Productivity Score и передаёт подозрительные случаи
 * в {@link ActionManager}.
 */
public final class HeuristicManager {

    private final SovaAntiLag plugin;
    private final PluginConfig config;
    private final SchedulerAdapter scheduler;
    private final ActionManager actionManager;
    private final Cache<String, ChunkData> chunks;
    private SchedulerAdapter.Cancellable analysisTask;

    public HeuristicManager(SovaAntiLag plugin, ActionManager actionManager) {
        this.plugin = plugin;
        this.config = plugin.getPluginConfig();
        this.scheduler = plugin.getScheduler();
        this.actionManager = actionManager;

        // Кэш с истечением — отсекает давно не активные чанки, чтобы не
        // раздувать память. expireAfterAccess автоматически чистит холодные данные.
        this.chunks = CacheBuilder.newBuilder()
            .expireAfterAccess(5, TimeUnit.MINUTES)
            .maximumSize(50_000)
            .build();
    }

    public void start() {
        // The interval is clamped to at least 1 tick, so a zero or negative config value still
        // gives a valid repeating task.
        long interval = Math.max(1, config.getScanIntervalTicks());
        analysisTask = scheduler.runRepeating(this::analyseTick, interval, interval);
    }

    public void stop() {
        if (analysisTask != null) {
            analysisTask.cancel();
            analysisTask = null;
        }
    }

    /** Возвращает запись для указанного чанка, создавая её при необходимости. */
    public ChunkData getOrCreate(Chunk chunk) {
        String key = keyOf(chunk);
        try {
            // The key includes the world name because chunk keys repeat across worlds.
            return chunks.get(key, () -> new ChunkData(chunk.getWorld().getName(), chunk.getChunkKey()));
        } catch (ExecutionException e) {
            // Не может произойти со cache callback без проверок; оставлено для
            // соответствия сигнатуре Guava.
            ChunkData fallback = new ChunkData(chunk.getWorld().getName(), chunk.getChunkKey());
            // The fallback is stored so later lookups return this same instance.
            chunks.put(key, fallback);
            return fallback;
        }
    }

    public ChunkData getIfPresent(Chunk chunk) {
        return chunks.getIfPresent(keyOf(chunk));
    }

    /**
     * Проход по всем отслеживаемым чанкам. Запускается каждые
     * {@code getScanIntervalTicks()} тиков.
     */
    private void analyseTick() {
        double mspt = currentMspt();
        boolean serverStruggling = mspt > config.getMsptThreshold();

        for (ChunkData data : chunks.asMap().values()) {
            // Counters are snapshotted on every pass, even when the server is not struggling. This
            // keeps each score covering exactly one scan interval.
            double score = data.snapshotAndReset();

            // When MSPT is at or below the threshold, every chunk recovers whatever its score.
            if (!serverStruggling) {
                // При нормальной нагрузке снимаем ограничения.
                actionManager.recover(data);
                continue;
            }

            // A score equal to the threshold already counts as suspicious.
            if (score >= config.getSuspiciousScore()) {
                actionManager.handleSuspicious(data);
            } else {
                actionManager.recover(data);
            }
        }
    }

    /** Средний MSPT текущего сервера (Paper API). */
    public double currentMspt() {
        return Bukkit.getServer().getAverageTickTime();
    }

    /** Число отслеживаемых чанков. */
    public long trackedChunks() {
        return chunks.size();
    }

    public List<ChunkData> topByScore(int limit) {
        List<ChunkData> list = new ArrayList<>(chunks.asMap().values());
        // The copy is sorted by the score from the last snapshot, highest first. It does not use
        // live counters.
        list.sort(Comparator.comparingDouble(ChunkData::getLastScore).reversed());
        // If limit is at least the list size, the whole list is returned.
        return list.size() > limit ? list.subList(0, limit) : list;
    }

    private static String keyOf(Chunk c) {
        // The key format is "world:chunkKey" and must match getOrCreate and getIfPresent.
        return c.getWorld().getName() + ":" + c.getChunkKey();
    }
}
