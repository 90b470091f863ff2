// Stand-in for the Paper API: the static door to the one server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /**
     * Replaces any server already set, where Bukkit throws on a second call.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static Entity getEntity(UUID uuid) { return server.getEntity(uuid); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server.getGlobalRegionScheduler(); }
}
