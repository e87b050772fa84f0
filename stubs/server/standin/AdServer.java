// Stand-in for the RatinAds ad server (an ad service, not rebuilt): serves the ads listed in
// ads.properties beside this folder (or instead the file the ads field names) by type, serves their
// cover image itself, and counts views and clicks per ad.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer extends LoopbackServer {
    /** A file that replaces ads.properties; null for none. */
    public volatile Path ads;

    /** Views and clicks per ad id, and ad requests per type. */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public AdServer() throws IOException {
    }

    @Override
    protected String[] requiredHeaders(String path) {
        // Covers are fetched by the image loader, not by the SDK's client.
        if (path.startsWith("/covers/")) {
            return new String[0];
        }
        return new String[] {"X-BT-APP-IDENTITY", "X-BT-COMPANY-IDENTITY", "X-BT-UUID"};
    }

    public int count(String what) {
        return counts.getOrDefault(what, 0);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/covers/")) {
            respond(exchange, 200, "image/png", Files.readAllBytes(DATA.resolve("cover.png")));
            return;
        }
        Map<?, ?> body = body(exchange, Map.class);
        String action = path.substring(path.lastIndexOf('/') + 1);
        if (action.equals("init")) {
            String type = String.valueOf(body.get("type"));
            counts.merge("init " + type, 1, Integer::sum);
            Properties listed = new Properties();
            try (Reader reader = Files.newBufferedReader(ads != null ? ads : DATA.resolve("ads.properties"))) {
                listed.load(reader);
            }
            if (listed.getProperty(type) == null) {
                respond(exchange, 404, "{\"error\":{\"code\":8100,\"message\":\"no ad for " + type + "\"}}");
                return;
            }
            String[] ad = listed.getProperty(type).split(",");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", Integer.parseInt(ad[0]));
            answer.put("campaignId", Integer.parseInt(ad[1]));
            answer.put("url", ad[2]);
            answer.put("cover", url() + "covers/" + ad[0] + ".png");
            respond(exchange, 200, gson.toJson(answer));
            return;
        }
        Object id = body.get("advertise");
        String key = action + " " + (id instanceof Number ? ((Number) id).intValue() : id);
        System.out.println("AdServer: " + key + ", " + counts.merge(key, 1, Integer::sum) + " in all");
        respond(exchange, 200, "{}");
    }
}
