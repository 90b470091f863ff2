// Stand-in for the Paper API: the stand-in server has one region, and every task runs on its tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class GlobalRegionScheduler {

    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long currentTick;

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        return schedule(task, delayTicks, 0);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks,
                                        long periodTicks) {
        return schedule(task, initialDelayTicks, periodTicks);
    }

    private ScheduledTask schedule(Consumer<ScheduledTask> task, long delayTicks, long periodTicks) {
        ScheduledTask scheduled = new ScheduledTask(task, currentTick + delayTicks, periodTicks);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Stand-in only: the server calls it once a tick. */
    public void tick() {
        currentTick++;
        for (ScheduledTask task : List.copyOf(tasks)) {
            task.tick(currentTick);
        }
        tasks.removeIf(ScheduledTask::isCancelled);
    }
}
