/*
 * Checks the timed jobs: lag throttles a chunk, more activity freezes it and recovery undoes both,
 * and crowded entities lose collision and get it back.
 */
package dev.sova.antilag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SchedulerJobsTest {

    private static final String REDSTONE = "redstone 0 64 0 0 15";

    @Test
    void lagThrottlesThenFreezesASuspiciousChunkAndRecoveryUndoesIt() throws Exception {
        String config = """
            scan-interval-ticks: 10
            heuristic:
              suspicious-score: 3
            action:
              throttle-skip-chance: 0
              freeze-grace-seconds: 0
              freeze-duration-seconds: 1
            """;
        try (StandIn server = new StandIn(config)) {
            // Three changes give chunk 0,0 a score of 3.00, which meets the suspicious-score of 3,
            // and the skip chance of 0 lets them pass while the chunk is throttled.
            server.send("mspt 100", REDSTONE, REDSTONE, REDSTONE);
            server.await("Чанк \\[world 0,0\\] переведён в ТРОТТЛИНГ \\(score=3.00\\)");
            server.send("sovaantilag top");
            server.await("world chunk 0, 0: score 3.00, THROTTLED");
            // An MSPT of 10 is below the default threshold, so the chunk goes back to NORMAL.
            server.send("mspt 10");
            server.until("sovaantilag top", "chunk 0, 0: .*NORMAL");

            server.send("mspt 100", REDSTONE, REDSTONE, REDSTONE);
            server.await("ТРОТТЛИНГ");
            // With no grace period, three more changes on the throttled chunk freeze it for one
            // second.
            server.send(REDSTONE, REDSTONE, REDSTONE);
            server.await("Чанк \\[world 0,0\\] ЗАМОРОЖЕН на 1 с");
            server.send(REDSTONE);
            // While the chunk is frozen the change ends at 0, and until repeats it until the
            // freeze is over and 15 passes.
            assertEquals("New current: 0", server.await("New current"));
            server.until(REDSTONE, "New current: 15");
        }
    }

    @Test
    void crowdsLoseCollisionWhileLaggingAndGetItBackAfterTheDurationOrOnDisable() throws Exception {
        String config = """
            entity-capping:
              max-entities-per-block: 3
              scan-interval-ticks: 5
              disable-duration-seconds: 3
            """;
        try (StandIn server = new StandIn(config)) {
            // Four entities share block 40 64 40, over the cap of 3, while the three at z 41 are
            // within the cap and keep their collision.
            server.send("spawn 40 64 40 4", "spawn 40 64 41 3", "mspt 100");
            server.await("Скопление сущностей в \\[world 2,2\\]: 4 шт., отключена коллизия у 4.");
            server.send("mspt 10", "collision 40 64 40", "collision 40 64 41");
            server.await("4 living entities, 0 collidable");
            server.await("3 living entities, 3 collidable");
            // Collision comes back after the three-second duration, and until keeps asking long
            // enough to see it.
            server.until("collision 40 64 40", "4 living entities, 4 collidable");

            server.send("mspt 100");
            server.await("Скопление сущностей");
            server.send("mspt 10", "reload");
            server.await("SovaAntiLag enabled");
            Thread.sleep(300);
            server.send("collision 40 64 40");
            assertEquals("4 living entities, 4 collidable", server.await("living entities"));
        }
    }
}
