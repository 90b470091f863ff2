package dev.sova.antilag.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Аналитические счётчики конкретного чанка и его динамическое состояние.
 *
 * <p>Счётчики атомарные, остальные поля volatile, чтобы их можно было
 * обновлять без блокировок.</p>
 */
public final class ChunkData {

    private final String worldName;
    private final long chunkKey;

    /** Сколько raw-обновлений redstone произошло за окно наблюдения. */
    private final AtomicInteger redstoneUpdates = new AtomicInteger();
    /** Сколько было «полезных» событий за окно наблюдения. */
    private final AtomicInteger usefulActions = new AtomicInteger();

    /** Productivity Score, рассчитанный при последнем снимке. */
    private volatile double lastScore;

    /** Текущее состояние чанка с учётом heuristic-действий. */
    private volatile ChunkState state = ChunkState.NORMAL;

    /** Момент, когда чанк перешёл в THROTTLED — нужен для grace-периода перед freeze. */
    private volatile long throttleStartedAt;
    /** До какого момента чанк заморожен. */
    private volatile long frozenUntil;

    public ChunkData(String worldName, long chunkKey) {
        this.worldName = worldName;
        this.chunkKey = chunkKey;
    }

    public void incrementRedstone() {
        redstoneUpdates.incrementAndGet();
    }

    public void incrementUseful() {
        usefulActions.incrementAndGet();
    }

    /** Берёт снимок и очищает счётчики для следующего окна наблюдения. */
    public double snapshotAndReset() {
        // getAndSet(0) reads and clears atomically. Increments that arrive after the read go into
        // the next window.
        int rs = redstoneUpdates.getAndSet(0);
        int useful = usefulActions.getAndSet(0);
        // The +1 avoids division by zero. For example, 120 updates with 3 useful actions gives
        // 30.0, and 120 updates with 0 useful gives 120.0.
        double score = (double) rs / (useful + 1);
        this.lastScore = score;
        return score;
    }

    public String getWorldName() { return worldName; }
    public long getChunkKey() { return chunkKey; }
    public double getLastScore() { return lastScore; }
    public ChunkState getState() { return state; }
    public void setState(ChunkState state) { this.state = state; }
    public long getThrottleStartedAt() { return throttleStartedAt; }
    public void setThrottleStartedAt(long t) { this.throttleStartedAt = t; }
    public long getFrozenUntil() { return frozenUntil; }
    public void setFrozenUntil(long t) { this.frozenUntil = t; }
    /**
     * X is the low 32 bits. The int cast keeps negative coordinates signed.
     */
    public int getChunkX() { return (int) (chunkKey & 0xFFFFFFFFL); }
    /**
     * Z is the high 32 bits. For example, key (5L << 32) | 3 gives x = 3 and z = 5.
     */
    public int getChunkZ() { return (int) (chunkKey >>> 32); }
}
