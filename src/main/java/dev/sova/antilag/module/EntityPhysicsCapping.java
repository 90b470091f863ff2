/*
 * Disables collision on living entities crowded into one block while the average tick time is
 * above the configured threshold, and turns it back on after a set delay. A repeating scan reads
 * MSPT from the heuristic manager, walks every loaded chunk of each world, and groups living
 * entities and vehicles by a packed block coordinate. The shared capped set records which entities
 * are currently limited, so each one is disabled only once until its scheduled restore removes it.
 * stop cancels the scan and re-enables collision for every recorded entity that is still valid.
 */
package dev.sova.antilag.module;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.config.PluginConfig;
import dev.sova.antilag.util.DiscordWebhook;
import dev.sova.antilag.util.SchedulerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;

/**
 * Защита от концентрированного скопления сущностей в одном блоке.
 *
 * <p>Алгоритм: каждые {@code getEntityScanIntervalTicks()} тиков, если MSPT выше
 * порога, просматриваются загруженные чанки; живые сущности и транспорт
 * группируются по целочисленной координате блока, и при превышении
 * {@code getEntityMaxPerBlock()} у живых сущностей группы отключается
 * коллизия на {@code getEntityDisableDurationSeconds()} секунд.</p>
 *
 * <p>Сущности из мира не удаляются: отключается только collision через
 * {@link LivingEntity#setCollidable(boolean)}.</p>
 */
public final class EntityPhysicsCapping {

    private final SovaAntiLag plugin;
    private final PluginConfig config;
    private final DiscordWebhook webhook;
    private final SchedulerAdapter scheduler;

    /** UUID сущностей, у которых сейчас отключена коллизия. */
    private final Set<UUID> capped = ConcurrentHashMap.newKeySet();
    /**
     * Stays null until start schedules the scan, and again after stop, which checks for null
     * before cancelling.
     */
    private SchedulerAdapter.Cancellable task;

    public EntityPhysicsCapping(SovaAntiLag plugin, DiscordWebhook webhook) {
        this.plugin = plugin;
        this.config = plugin.getPluginConfig();
        this.webhook = webhook;
        this.scheduler = plugin.getScheduler();
    }

    public void start() {
        // With the feature off no task is created, so stop only has the capped set to clear.
        if (!config.isEntityCappingEnabled()) return;
        // Guards against a zero or negative interval, e.g. a configured 0 becomes a period of 1
        // tick.
        long period = Math.max(1, config.getEntityScanIntervalTicks());
        task = scheduler.runRepeating(this::scan, period, period);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Восстанавливаем коллизию для всех, кого мы ограничили.
        for (UUID id : capped) {
            Entity e = Bukkit.getEntity(id);
            if (e instanceof LivingEntity le && le.isValid()) {
                scheduler.executeForEntity(le, target -> ((LivingEntity) target).setCollidable(true));
            }
        }
        capped.clear();
    }

    private void scan() {
        double mspt = plugin.getHeuristicManager().currentMspt();
        if (mspt <= config.getMsptThreshold()) return;

        int threshold = config.getEntityMaxPerBlock();
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                Entity[] entities = chunk.getEntities();
                // A block group cannot be larger than the whole chunk's entity count, so chunks at
                // or below the limit are skipped without grouping.
                if (entities.length <= threshold) continue;
                groupAndCap(world, chunk, entities, threshold);
            }
        }
    }

    private void groupAndCap(World world, Chunk chunk, Entity[] entities, int threshold) {
        Map<Long, List<Entity>> byBlock = new HashMap<>();
        for (Entity e : entities) {
            if (!isCappable(e)) continue;
            long key = packBlock(e);
            byBlock.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }

        for (List<Entity> group : byBlock.values()) {
            // A group equal to the limit is allowed; with a limit of 8, only 9 or more entities in
            // one block trigger capping.
            if (group.size() <= threshold) continue;
            int disabled = 0;
            for (Entity e : group) {
                // Vehicles count toward the group size but are never disabled. capped.add returns
                // false for an entity already limited, so it is neither disabled again nor given a
                // second restore.
                if (e instanceof LivingEntity le && capped.add(le.getUniqueId())) {
                    le.setCollidable(false);
                    scheduleRestore(le);
                    disabled++;
                }
            }
            // The alert is sent only when this scan newly disabled someone, so a crowd that stays
            // capped does not repeat the alert.
            if (disabled > 0) {
                plugin.getLogger().warning(String.format(
                    "Скопление сущностей в [%s %d,%d]: %d шт., отключена коллизия у %d.",
                    world.getName(), chunk.getX(), chunk.getZ(), group.size(), disabled));
                webhook.sendChunkAlert(world.getName(), chunk.getX(), chunk.getZ(),
                    "Entities",
                    String.format("Скопление %d сущностей в одном блоке. Коллизия отключена на %d c.",
                        group.size(), config.getEntityDisableDurationSeconds()));
            }
        }
    }

    private void scheduleRestore(LivingEntity entity) {
        // Seconds are converted to server ticks at 20 per second, e.g. 30 s becomes a delay of 600
        // ticks.
        long delay = config.getEntityDisableDurationSeconds() * 20L;
        UUID id = entity.getUniqueId();
        scheduler.runLaterForEntity(entity, () -> {
            // The id is removed before the validity check, so an entity that died meanwhile still
            // leaves the set.
            capped.remove(id);
            if (entity.isValid()) entity.setCollidable(true);
        }, delay);
    }

    private static boolean isCappable(Entity e) {
        return e instanceof LivingEntity || e instanceof Vehicle;
    }

    /**
     * Keeps the low 22 bits of x in bits 42–63, the low 22 bits of z in bits 20–41, and the low 20
     * bits of y in bits 0–19. For x=1, y=64, z=2 the key is (1<<42)|(2<<20)|64, and x=-1
     * contributes 0x3FFFFF.
     */
    private static long packBlock(Entity e) {
        int x = e.getLocation().getBlockX();
        int y = e.getLocation().getBlockY();
        int z = e.getLocation().getBlockZ();
        return ((long) (x & 0x3FFFFF) << 42)
             | ((long) (z & 0x3FFFFF) << 20)
             | (y & 0xFFFFF);
    }
}
