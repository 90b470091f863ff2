package dev.sova.antilag.util;

import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks through the region schedulers that Paper and Folia both provide, so the same code works
 * on either core.
 */
public final class SchedulerAdapter {

    /** A scheduled task that can be stopped. */
    public interface Cancellable {
        void cancel();
    }

    private final Plugin plugin;

    public SchedulerAdapter(Plugin plugin) {
        this.plugin = plugin;
    }

    /** "Folia" when the regionised server class is present, else "Paper". */
    public String describe() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return "Folia";
        } catch (ClassNotFoundException e) {
            return "Paper";
        }
    }

    public Cancellable runRepeating(Runnable task, long delayTicks, long periodTicks) {
        ScheduledTask scheduled = Bukkit.getGlobalRegionScheduler()
            .runAtFixedRate(plugin, t -> task.run(), delayTicks, periodTicks);
        return scheduled::cancel;
    }

    /** Runs the action on the entity's own scheduler, on the thread that owns the entity. */
    public void executeForEntity(Entity entity, Consumer<Entity> action) {
        entity.getScheduler().run(plugin, t -> action.accept(entity), null);
    }

    /** The task is also the retired callback, so it runs even when the entity is removed first. */
    public void runLaterForEntity(Entity entity, Runnable task, long delayTicks) {
        entity.getScheduler().runDelayed(plugin, t -> task.run(), task, delayTicks);
    }
}
