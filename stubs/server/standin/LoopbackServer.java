// Part of the stand-in servers (the app's backend and the ad server can't be had here): a JDK HTTP
// server on a free loopback port that answers JSON and refuses requests without the client's headers.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class LoopbackServer {
    /** The folder of the servers' data files, from the project root. */
    protected static final Path DATA = Paths.get("stubs/server");

    protected final Gson gson = new Gson();
    private final HttpServer server;

    protected LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                for (String header : requiredHeaders(exchange.getRequestURI().getPath())) {
                    if (exchange.getRequestHeaders().getFirst(header) == null) {
                        respond(exchange, 401, "{\"error\":\"missing " + header + "\"}");
                        return;
                    }
                }
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                respond(exchange, 500, "{}");
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The headers a request to this path must carry. */
    protected abstract String[] requiredHeaders(String path);

    protected abstract void handle(HttpExchange exchange) throws IOException;

    protected <T> T body(HttpExchange exchange, Class<T> type) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    protected void respond(HttpExchange exchange, int code, String json) throws IOException {
        respond(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    protected void respond(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        System.out.println(getClass().getSimpleName() + ": " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
