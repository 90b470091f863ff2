// Stand-in for the Paper API: tasks that follow an entity; once it is gone they run their retired callback.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 1);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        return Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> {
            if (entity.isValid()) {
                task.accept(t);
            } else if (retired != null) {
                retired.run();
            }
        }, delayTicks);
    }
}
