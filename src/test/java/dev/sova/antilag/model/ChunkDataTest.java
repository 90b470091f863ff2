/*
 * Unit tests of how ChunkData computes a score and how it reads chunk coordinates from a packed
 * key.
 */
package dev.sova.antilag.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChunkDataTest {

    @Test
    void scoreIsRedstonePerUsefulActionPlusOneAndEachSnapshotStartsAfresh() {
        ChunkData data = new ChunkData("world", 0L);
        for (int i = 0; i < 120; i++) data.incrementRedstone();
        for (int i = 0; i < 3; i++) data.incrementUseful();
        // 120 redstone changes over 3 useful actions plus one gives 120 / 4 = 30.0. The next
        // snapshot sees only the one new change, 1 / (0 + 1) = 1.0.
        assertEquals(30.0, data.snapshotAndReset());
        assertEquals(30.0, data.getLastScore());
        data.incrementRedstone();
        assertEquals(1.0, data.snapshotAndReset());
    }

    @Test
    void negativeChunkCoordinatesComeBackFromPaperChunkKey() {
        // X fills the low 32 bits and Z the high 32 bits, and the mask keeps -3 from
        // sign-extending over Z.
        long key = (-3 & 0xFFFFFFFFL) | ((-7 & 0xFFFFFFFFL) << 32);
        ChunkData data = new ChunkData("world", key);
        assertEquals(-3, data.getChunkX());
        assertEquals(-7, data.getChunkZ());
    }
}
