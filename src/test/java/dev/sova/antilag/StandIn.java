package dev.sova.antilag;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** The stand-in server of stubs/ with the built plug-in jar, driven through its console as a person would. */
final class StandIn implements AutoCloseable {

    final Path dir;
    /** The line that the plug-in logged when it was enabled. */
    final String started;
    private final Process process;
    private final PrintWriter console;
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private final List<String> seen = new CopyOnWriteArrayList<>();

    /** Starts a server in a new folder; a config, when given, is written as plugins/SovaAntiLag/config.yml first. */
    StandIn(String config) throws IOException {
        dir = Files.createTempDirectory("standin");
        if (config != null) {
            Path file = dir.resolve("plugins/SovaAntiLag/config.yml");
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        process = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-jar",
                System.getProperty("standInJar"), System.getProperty("pluginJar"))
            .directory(dir.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line; (line = in.readLine()) != null; ) {
                    seen.add(line);
                    output.add(line);
                }
            } catch (IOException ignored) {
                // The server is gone.
            }
        });
        reader.setDaemon(true);
        reader.start();
        started = await("SovaAntiLag enabled");
    }

    /** Rewrites part of the plug-in's config.yml; the plug-in sees it at its next reload. */
    void editConfig(String from, String to) throws IOException {
        Path file = dir.resolve("plugins/SovaAntiLag/config.yml");
        String text = Files.readString(file);
        assertTrue(text.contains(from), "config.yml has no '" + from + "'");
        Files.writeString(file, text.replace(from, to));
    }

    /** Sends the lines at once, so the server runs them in one tick. */
    void send(String... lines) {
        console.print(String.join("\n", lines) + "\n");
        console.flush();
    }

    /** The next line that matches, within ten seconds. */
    String await(String regex) {
        String line = next(regex, 10_000);
        if (line == null) fail("No line matching '" + regex + "' in:\n" + String.join("\n", seen));
        return line;
    }

    /** Sends the line again and again until an answer matches, within ten seconds. */
    String until(String line, String regex) {
        for (int i = 0; i < 40; i++) {
            send(line);
            String answer = next(regex, 250);
            if (answer != null) return answer;
        }
        return await(regex);
    }

    /** The next line that matches within the time, or null; the lines before it are passed over. */
    String next(String regex, long millis) {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + millis;
        try {
            for (String line; (line = output.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (pattern.matcher(line).find()) return line;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public void close() throws InterruptedException {
        send("stop");
        if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
