// Stand-in for the Paper API: the server, holding the state of the stand-in server (one world, "world").
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.PluginManager;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final List<World> worlds = List.of(new World("world"));
    private double averageTickTime;

    public PluginManager getPluginManager() { return pluginManager; }

    public GlobalRegionScheduler getGlobalRegionScheduler() { return globalRegionScheduler; }

    public List<World> getWorlds() { return worlds; }

    /** What the console set last; 0 at start. */
    public double getAverageTickTime() { return averageTickTime; }

    /** Stand-in only: the console's {@code mspt} line. */
    public void setAverageTickTime(double averageTickTime) { this.averageTickTime = averageTickTime; }

    public Entity getEntity(UUID uuid) {
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(uuid)) return entity;
            }
        }
        return null;
    }
}
