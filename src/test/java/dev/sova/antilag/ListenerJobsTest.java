/*
 * Fires block and entity events from the console to check the plug-in's listeners. The tests cover
 * useful work lowering a chunk's score, the lock on an idle dispenser, the lock on a lamp, and
 * throttled redstone being cut.
 */
package dev.sova.antilag;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListenerJobsTest {

    /** Sends the redstone changes at one block in one tick and returns the currents that they end with. */
    private static List<String> redstone(StandIn server, String block, String... changes) {
        List<String> currents = new ArrayList<>();
        for (String change : changes) server.send("redstone " + block + " " + change);
        // "New current: " is 13 characters long, so substring(13) leaves only the number, and the
        // answers come in the order the changes were sent.
        for (String change : changes) currents.add(server.await("New current: ").substring(13));
        return currents;
    }

    private static String[] times(int count, String change) {
        return Collections.nCopies(count, change).toArray(new String[0]);
    }

    @Test
    void usefulWorkBesideRedstoneLowersAChunksScore() throws Exception {
        try (StandIn server = new StandIn(null)) {
            // Chunk 0,0 gets two piston events and a dispense, 3 / (0 + 1) = 3.00. Chunk 2,0 (x 32
            // to 38) gets the same three plus four useful actions (move, grow, break and kill), 3
            // / (4 + 1) = 0.60. The chest, hopper and spawned entity are there only so that move
            // and kill have something to act on.
            server.send("piston 0 64 0", "dispense 1 64 0",
                "setblock 34 64 0 CHEST", "setblock 35 64 0 HOPPER", "spawn 38 64 0 1",
                "piston 32 64 0", "dispense 33 64 0", "move 34 64 0 35 64 0 COBBLESTONE",
                "grow 36 64 0", "break 37 64 0", "kill 38 64 0");
            server.until("sovaantilag top", "^world chunk 0, 0: score 3.00, NORMAL$");
            assertEquals("world chunk 2, 0: score 0.60, NORMAL", server.await("^world chunk"));
        }
    }

    @Test
    void anEmptyDispenserOrDropperPoweredTooOftenIsLockedUntilItGetsAnItem() throws Exception {
        try (StandIn server = new StandIn("idle-loop:\n  enabled: true\n")) {
            server.send("setblock 0 64 0 DISPENSER", "setblock 1 64 0 CHEST", "setblock 2 64 0 DROPPER",
                "move 1 64 0 2 64 0 COBBLESTONE");
            // Ten pulses pass and the eleventh is cut to 0, which locks the empty dispenser.
            List<String> expected = new ArrayList<>(Collections.nCopies(10, "15"));
            expected.add("0");
            assertEquals(expected, redstone(server, "0 64 0", times(11, "0 15")));
            // While the dispenser is locked, every change at it ends at 0, whichever way it goes.
            assertEquals(List.of("0", "0"), redstone(server, "0 64 0", "15 0", "0 15"));
            server.send("dispense 0 64 0");
            server.await("BlockDispenseEvent cancelled: true");
            // Moving an item into the dispenser frees it. The dropper at x 2 already holds
            // cobblestone, so eleven pulses never lock it.
            server.send("move 1 64 0 0 64 0 COBBLESTONE");
            assertEquals(List.of("15"), redstone(server, "0 64 0", "0 15"));
            assertEquals(Collections.nCopies(11, "15"), redstone(server, "2 64 0", times(11, "0 15")));

            // The only "enabled: true" in this config belongs to idle-loop, so after the reload a
            // new empty dispenser is never locked.
            server.editConfig("enabled: true", "enabled: false");
            server.send("sovaantilag reload", "setblock 3 64 0 DISPENSER");
            assertEquals(Collections.nCopies(11, "15"), redstone(server, "3 64 0", times(11, "0 15")));
        }
    }

    @Test
    void aLampToggledTooOftenStaysLitForTheLockDuration() throws Exception {
        try (StandIn server = new StandIn("light-spam:\n  lock-duration-seconds: 1\n")) {
            server.send("setblock 0 64 0 REDSTONE_LAMP");
            // The first two turn-offs and the dim to 7 pass. The next drop to 0, from 7, is held
            // at 15, and every change after it stays at 15 while the lock lasts.
            assertEquals(List.of("15", "0", "15", "0", "15", "7", "15", "15", "15"), redstone(server, "0 64 0",
                "0 15", "15 0", "0 15", "15 0", "0 15", "15 7", "7 0", "0 15", "15 0"));
            // 1.2 seconds is past the one-second lock, so turning the lamp off passes again.
            Thread.sleep(1200);
            assertEquals(List.of("0"), redstone(server, "0 64 0", "15 0"));
        }
    }

    @Test
    void aThrottledChunkCutsRedstoneByTheSkipChance() throws Exception {
        // A suspicious-score of 0 lets any chunk count, and a skip chance of 1 cuts every change
        // in a throttled chunk.
        String config = """
            scan-interval-ticks: 5
            heuristic:
              suspicious-score: 0
            action:
              throttle-skip-chance: 1
            """;
        try (StandIn server = new StandIn(config)) {
            server.send("mspt 100", "piston 0 64 0");
            server.await("ТРОТТЛИНГ");
            assertEquals(Collections.nCopies(5, "0"), redstone(server, "0 64 0", times(5, "0 15")));
            server.editConfig("throttle-skip-chance: 1", "throttle-skip-chance: 0");
            server.send("sovaantilag reload");
            // With a chance of 0 nothing is cut, yet the chunk stays THROTTLED: the reload changes
            // the chance, not the state of the chunk.
            assertEquals(Collections.nCopies(5, "15"), redstone(server, "0 64 0", times(5, "0 15")));
            server.send("sovaantilag top");
            server.await("chunk 0, 0: .*THROTTLED");
        }
    }
}
