// Stand-in for the Paper API: a block of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockState state = new BlockState(this);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }
    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return getLocation().getChunk(); }

    /** The block's own state, not a copy as in Paper, so that a container keeps its inventory. */
    public BlockState getState() { return state; }

    /** A dispenser, dropper, hopper or chest gets an empty inventory. */
    public void setType(Material type) {
        this.type = type;
        this.state = switch (type) {
            case DISPENSER, DROPPER, HOPPER, CHEST -> new Container(this);
            default -> new BlockState(this);
        };
    }
}
