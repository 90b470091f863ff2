// Stand-in for the Paper API: a chunk of a world.
package org.bukkit;

import org.bukkit.entity.Entity;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    /** Paper's key: x in the low 32 bits, z in the high 32. */
    public long getChunkKey() { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }

    public Entity[] getEntities() {
        return world.getEntities().stream()
            .filter(e -> e.getLocation().getChunk() == this)
            .toArray(Entity[]::new);
    }
}
