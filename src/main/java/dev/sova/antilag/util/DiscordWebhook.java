package dev.sova.antilag.util;

import dev.sova.antilag.SovaAntiLag;
import dev.sova.antilag.config.PluginConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts alerts to a Discord webhook, off the server thread. The settings are read at send time, so a
 * reload applies at once.
 */
public final class DiscordWebhook {

    private final SovaAntiLag plugin;
    private final HttpClient client = HttpClient.newHttpClient();

    public DiscordWebhook(SovaAntiLag plugin) {
        this.plugin = plugin;
    }

    public void sendChunkAlert(String world, int chunkX, int chunkZ, String category, String message) {
        PluginConfig config = plugin.getPluginConfig();
        String url = config.getDiscordWebhookUrl();
        if (!config.isDiscordEnabled() || url.isBlank()) return;

        String content = String.format("[%s] %s, chunk %d, %d: %s", category, world, chunkX, chunkZ, message);
        String json = "{\"content\":\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        // A failed send, a malformed URL included, is only logged; it must never reach the caller.
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json))
                .build();
            client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    plugin.getLogger().warning("Discord webhook failed: " + error);
                } else if (response.statusCode() / 100 != 2) {
                    plugin.getLogger().warning("Discord webhook answered " + response.statusCode());
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Discord webhook failed: " + e.getMessage());
        }
    }
}
