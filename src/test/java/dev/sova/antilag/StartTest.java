/*
 * Starts with no config and checks the enable line and the config.yml saved at start. It then
 * checks that a reload leaves no listener from the old plug-in behind.
 */
package dev.sova.antilag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void enablesWithItsConfigAnswersAndLeavesNoListenerBehindWhenDisabled() throws Exception {
        try (StandIn server = new StandIn(null)) {
            assertEquals("[INFO] [SovaAntiLag] SovaAntiLag enabled. Core: Paper, language: en,"
                + " MSPT threshold: 40.0 ms.", server.started);
            assertTrue(Files.exists(server.dir.resolve("plugins/SovaAntiLag/config.yml")));
            server.send("sovaantilag status");
            server.await("^Core: Paper$");

            // An empty dispenser locked before a reload is free after it, unless the old listeners stayed.
            server.send("setblock 0 64 0 DISPENSER");
            // Under the default config, eleven pulses on an empty dispenser lock it, so one of the
            // answers is 0.
            for (int i = 0; i < 11; i++) server.send("redstone 0 64 0 0 15");
            server.await("New current: 0");
            server.send("reload", "redstone 0 64 0 0 15");
            server.await("SovaAntiLag disabled");
            assertEquals("New current: 15", server.await("New current"));

            server.send("stop");
            server.await("SovaAntiLag disabled.");
        }
    }
}
