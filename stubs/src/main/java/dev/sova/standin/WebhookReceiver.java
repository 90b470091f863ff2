// Stand-in for Discord: a local receiver for webhook posts on 127.0.0.1 at the port given on the command
// line. It prints each body that it gets and answers 204, as Discord does.
package dev.sova.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class WebhookReceiver {

    private WebhookReceiver() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Receiving webhooks at http://127.0.0.1:" + args[0] + "/");
    }
}
