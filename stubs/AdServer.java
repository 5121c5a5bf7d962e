/*
 * Stands in for the ad server that com.melraria.net.JMOpen talks to: a small HTTP server on
 * 127.0.0.1:18080 (JMOpen.SERVER). Run it from the project's root: java stubs/AdServer.java
 *
 *   GET /config?appId=..&appSign=..   the central-control values and the ads: stubs/config.json, which a tester edits
 *   GET /files/NAME                   a file that an ad names: stubs/files/NAME (placeholder images, a file standing for an app)
 *   GET /report?type=..&id=..&appId=.. records the report, one line each, in stubs/reports.log
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public class AdServer {

    static final Path DIR = Paths.get("stubs");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/config", exchange -> send(exchange, DIR.resolve("config.json")));
        server.createContext("/files/", exchange -> send(exchange,
                DIR.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName())));
        server.createContext("/report", exchange -> {
            record(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("ad server stand-in on 127.0.0.1:18080, reports in " + DIR.resolve("reports.log"));
    }

    static synchronized void record(String query) throws IOException {
        Files.write(DIR.resolve("reports.log"), (Instant.now() + " " + query + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static void send(HttpExchange exchange, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        exchange.close();
    }
}
