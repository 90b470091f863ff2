// Stand-in for the Paper API: a task of a region scheduler, run on the server's tick.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {

    private final Consumer<ScheduledTask> task;
    private final long periodTicks;
    private long nextTick;
    private boolean cancelled;

    ScheduledTask(Consumer<ScheduledTask> task, long firstTick, long periodTicks) {
        this.task = task;
        this.nextTick = firstTick;
        this.periodTicks = periodTicks;
    }

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** Runs the task when it is due; a task that does not repeat is done after one run. */
    void tick(long currentTick) {
        if (cancelled || currentTick < nextTick) return;
        task.accept(this);
        if (periodTicks > 0) {
            nextTick += periodTicks;
        } else {
            cancelled = true;
        }
    }
}
