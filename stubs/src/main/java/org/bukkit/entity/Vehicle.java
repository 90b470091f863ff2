// Stand-in for the Paper API: a boat or minecart.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {

    public Vehicle(Location location) {
        super(location);
    }
}
