package dev.sova.antilag.manager;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.config.PluginConfig;
import dev.sova.antilag.model.ChunkData;
import dev.sova.antilag.model.ChunkState;
import dev.sova.antilag.util.DiscordWebhook;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Применяет корректирующие воздействия к подозрительным чанкам в зависимости от
 * их текущего состояния и продолжительности аномалии.
 *
 * <p>Переходы идут от подозрительного {@code NORMAL} к {@code THROTTLED}
 * и далее к {@code FROZEN}; {@link #recover(ChunkData)} возвращает чанк в
 * {@code NORMAL}.</p>
 */
public final class ActionManager {

    private final SovaAntiLag plugin;
    private final PluginConfig config;
    private final DiscordWebhook webhook;

    public ActionManager(SovaAntiLag plugin, DiscordWebhook webhook) {
        this.plugin = plugin;
        this.config = plugin.getPluginConfig();
        this.webhook = webhook;
    }

    /**
     * Реагирует на подозрительную аномалию производительности чанка.
     *
     * <ul>
     *     <li>Переводит {@code NORMAL} в {@code THROTTLED}, включая
     *         probabilistic-тротлинг redstone.</li>
     *     <li>Если чанк остаётся в {@code THROTTLED} дольше периода ожидания
     *         из конфигурации, переводит его во {@code FROZEN} и блокирует весь redstone.</li>
     * </ul>
     */
    public void handleSuspicious(ChunkData data) {
        // A single timestamp is used for both the grace check and the new deadlines, so they are
        // consistent within one call.
        long now = System.currentTimeMillis();
        switch (data.getState()) {
            case NORMAL -> {
                data.setState(ChunkState.THROTTLED);
                // This marks the start of the grace window that the THROTTLED branch measures
                // before it freezes the chunk.
                data.setThrottleStartedAt(now);
                plugin.getLogger().info(String.format(
                    "Чанк [%s %d,%d] переведён в ТРОТТЛИНГ (score=%.2f).",
                    data.getWorldName(), data.getChunkX(), data.getChunkZ(), data.getLastScore()));
                webhook.sendChunkAlert(data.getWorldName(), data.getChunkX(), data.getChunkZ(),
                    "Redstone", String.format("Троттлинг чанка. Productivity Score = %.2f", data.getLastScore()));
            }
            case THROTTLED -> {
                // The grace period is converted from seconds to milliseconds. For example, 10 s
                // gives 10000 ms. The check runs only when a later scan still finds the chunk
                // suspicious.
                long graceMs = config.getFreezeGraceSeconds() * 1000L;
                if (now - data.getThrottleStartedAt() >= graceMs) {
                    data.setState(ChunkState.FROZEN);
                    // frozenUntil is an absolute wall-clock deadline. For example, with a 30 s
                    // duration it is now + 30000 ms.
                    data.setFrozenUntil(now + config.getFreezeDurationSeconds() * 1000L);
                    plugin.getLogger().warning(String.format(
                        "Чанк [%s %d,%d] ЗАМОРОЖЕН на %d с (score=%.2f).",
                        data.getWorldName(), data.getChunkX(), data.getChunkZ(),
                        config.getFreezeDurationSeconds(), data.getLastScore()));
                    webhook.sendChunkAlert(data.getWorldName(), data.getChunkX(), data.getChunkZ(),
                        "Redstone", String.format(
                            "Заморозка чанка на %d c. Productivity Score = %.2f",
                            config.getFreezeDurationSeconds(), data.getLastScore()));
                }
            }
            // This case covers FROZEN. Once a chunk is frozen, further suspicious scans do not
            // extend the freeze.
            default -> {
                // FROZEN — ничего делать не нужно, разморозка произойдёт по таймеру
            }
        }
    }

    /** Снимает состояние throttle/freeze когда продуктивность чанка стабилизировалась. */
    public void recover(ChunkData data) {
        if (data.getState() == ChunkState.THROTTLED) {
            data.setState(ChunkState.NORMAL);
            // Clearing the start time means a later throttle gets a full new grace window.
            data.setThrottleStartedAt(0L);
        } else if (data.getState() == ChunkState.FROZEN) {
            // A frozen chunk is not released early on recovery. It returns to NORMAL only once
            // frozenUntil has passed.
            refreshFreeze(data);
        }
    }

    /**
     * Решает, нужно ли подавить redstone-событие в данном чанке: заморожен ли он
     * или пропускается ли событие при троттлинге.
     */
    public boolean shouldSuppressRedstone(ChunkData data) {
        // An untracked chunk is never suppressed.
        if (data == null) return false;
        ChunkState state = data.getState();
        if (state == ChunkState.FROZEN) {
            // The call that finds the freeze expired resets the chunk to NORMAL and lets this
            // event through.
            return !refreshFreeze(data);
        }
        if (state == ChunkState.THROTTLED) {
            // nextDouble() is in [0, 1). A chance of 0.3 skips about 30% of events, 0 never skips,
            // and 1 or more always skips.
            return ThreadLocalRandom.current().nextDouble() < config.getThrottleSkipChance();
        }
        return false;
    }

    /** Возвращает {@code true}, если заморозка была снята. */
    private boolean refreshFreeze(ChunkData data) {
        // All timestamps are reset so the chunk leaves FROZEN with no leftover deadlines.
        if (System.currentTimeMillis() >= data.getFrozenUntil()) {
            data.setState(ChunkState.NORMAL);
            data.setThrottleStartedAt(0L);
            data.setFrozenUntil(0L);
            return true;
        }
        return false;
    }
}
