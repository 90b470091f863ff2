/*
 * Uses a local HTTP receiver as the webhook. It checks that a throttled chunk posts one JSON
 * alert, that no post is sent once discord is turned off, and that a failed send only logs a
 * warning.
 */
package dev.sova.antilag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DiscordWebhookTest {

    /**
     * The %d takes the receiver's port, and suspicious-score 1 lets a single piston, which scores
     * 2.00, count as suspicious.
     */
    private static final String CONFIG = """
        scan-interval-ticks: 10
        heuristic:
          suspicious-score: 1
        discord:
          enabled: true
          webhook-url: "http://127.0.0.1:%d/hook"
        """;

    @Test
    void aThrottledChunkPostsOneAlertAndNoneOnceDisabled() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/hook", exchange -> {
            // Each post is recorded as its Content-Type, a space and its body, so a single string
            // check covers both.
            posts.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        try (StandIn server = new StandIn(CONFIG.formatted(receiver.getAddress().getPort()))) {
            // An MSPT of 100 is above the default threshold of 40, and the piston gives chunk
            // -2,-3 a score of 2.00.
            server.send("mspt 100", "piston -20 64 -40");
            assertEquals("application/json {\"content\":\"[Redstone] world, chunk -2, -3:"
                + " Троттлинг чанка. Productivity Score = 2.00\"}", posts.poll(10, TimeUnit.SECONDS));

            // The only "enabled: true" in CONFIG is the discord one.
            server.editConfig("enabled: true", "enabled: false");
            server.send("sovaantilag reload", "piston 40 64 40");
            server.await("Чанк \\[world 2,2\\] переведён в ТРОТТЛИНГ");
            // Chunk 2,2 is still throttled, but no post arrives within a second.
            assertNull(posts.poll(1, TimeUnit.SECONDS));
        } finally {
            receiver.stop(0);
        }
    }

    @Test
    void aFailedSendIsOnlyAWarning() throws Exception {
        int closedPort;
        // The socket is closed at once, which leaves a port with nothing listening, so the send
        // fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try (StandIn server = new StandIn(CONFIG.formatted(closedPort))) {
            server.send("mspt 100", "piston 0 64 0");
            server.await("WARNING.*Discord webhook failed");
            server.send("sovaantilag top");
            // The chunk is still THROTTLED, so the failed post did not undo the throttle.
            server.await("chunk 0, 0: .*THROTTLED");
        }
    }
}
