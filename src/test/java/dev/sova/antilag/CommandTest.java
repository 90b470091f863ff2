package dev.sova.antilag;

import org.junit.jupiter.api.Test;

class CommandTest {

    @Test
    void usageNeedsThePermissionAndUnknownSubcommandsAreSaidSo() throws Exception {
        // With no config given, the plug-in starts with its bundled one, whose threshold of 40.0
        // the status test expects.
        try (StandIn server = new StandIn(null)) {
            server.send("sovaantilag");
            server.await("^/sovaantilag status - ");
            server.await("^/sovaantilag top - ");
            server.await("^/sovaantilag reload - ");
            server.send("player sovaantilag status");
            server.await("^\\[to player\\] You do not have permission to use this command.$");
            server.send("sovaantilag purge");
            server.await("^Unknown subcommand.");
        }
    }

    @Test
    void statusShowsCoreMsptAgainstTheThresholdAndTrackedChunks() throws Exception {
        try (StandIn server = new StandIn(null)) {
            // The pistons fall in chunks 0,0 and 6,6 (100 >> 4 = 6), hence two tracked chunks, and
            // 12.345 is shown rounded to 12.35.
            server.send("mspt 12.345", "piston 0 64 0", "piston 100 64 100", "sovaantilag status");
            server.await("^Core: Paper$");
            server.await("^MSPT: 12.35 \\(threshold 40.0\\)$");
            server.await("^Tracked chunks: 2$");
        }
    }

    @Test
    void topListsChunksByScoreWithNegativeCoordinates() throws Exception {
        try (StandIn server = new StandIn(null)) {
            server.send("sovaantilag top");
            server.await("^No chunks are tracked yet.$");
            // Chunk 0,0 gets two piston events and one redstone change, scoring 3.00. Positions
            // -20 and -40 floor to chunk -2,-3, which gets the two piston events and scores 2.00,
            // so it is listed second.
            server.send("piston -20 64 -40", "piston 0 64 0", "redstone 0 64 0 0 15");
            // Scores show up only once the plug-in has scored the chunks, so top is sent again
            // until chunk 0,0 appears.
            server.until("sovaantilag top", "^world chunk 0, 0: score 3.00, NORMAL$");
            server.await("^world chunk -2, -3: score 2.00, NORMAL$");
        }
    }

    @Test
    void reloadAppliesTheEditedConfigAndAnUnknownLanguageFallsBackToEnglish() throws Exception {
        try (StandIn server = new StandIn(null)) {
            // editConfig rewrites the config.yml that the plug-in saved at start, and the reload
            // must pick up both the Russian messages and the new threshold.
            server.editConfig("language: en", "language: ru");
            server.editConfig("mspt-threshold: 40.0", "mspt-threshold: 55.0");
            server.send("sovaantilag reload", "sovaantilag status");
            server.await("^Конфигурация и сообщения перечитаны.$");
            server.await("^MSPT: 0.00 \\(порог 55.0\\)$");

            // No lang file exists for xx, so the reload logs a warning naming it and then answers
            // in English.
            server.editConfig("language: ru", "language: xx");
            server.send("sovaantilag reload");
            server.await("WARNING.*'xx'");
            server.await("^Configuration and messages reloaded.$");
        }
    }
}
