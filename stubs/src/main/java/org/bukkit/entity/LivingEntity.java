// Stand-in for the Paper API: a mob, collidable until told otherwise.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    private boolean collidable = true;

    public LivingEntity(Location location) {
        super(location);
    }

    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
}
