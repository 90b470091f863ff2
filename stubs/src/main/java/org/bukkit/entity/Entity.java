// Stand-in for the Paper API: an entity standing still at one place.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {

    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;
    private final EntityScheduler scheduler = new EntityScheduler(this);
    private boolean valid = true;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() { return uniqueId; }
    /**
     * The same Location every call, where Paper hands out a fresh copy.
     */
    public Location getLocation() { return location; }
    public boolean isValid() { return valid; }
    public EntityScheduler getScheduler() { return scheduler; }

    public void remove() {
        valid = false;
        location.getWorld().getEntities().remove(this);
    }
}
