// Stand-in for the app's backend (a server that can't be had here): serves /config, /torrents, /keys
// and /logs from the settings in backend.properties beside this folder, overridden by the file the
// settings field names, with the RSA/AES key exchange done for real.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer extends LoopbackServer {
    /** A file whose settings override backend.properties; null for none. */
    public volatile Path settings;
    /** Each request served (the refused ones aside) as "METHOD /path", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public BackendServer() throws IOException {
    }

    @Override
    protected String[] requiredHeaders(String path) {
        return new String[] {"X-RV-UUID"};
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        Properties p = new Properties();
        for (Path file : new Path[] {DATA.resolve("backend.properties"), settings}) {
            if (file != null) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    p.load(reader);
                }
            }
        }
        if (path.equals(p.getProperty("unavailable"))) {
            respond(exchange, 503, "{}");
            return;
        }
        Map<String, Object> connectionInfo = new LinkedHashMap<>();
        connectionInfo.put("ip", p.getProperty("ip"));
        connectionInfo.put("port", Integer.parseInt(p.getProperty("port")));
        connectionInfo.put("protocol", p.getProperty("protocol"));
        List<String> trackers = Arrays.asList(p.getProperty("trackers").trim().split("\\s+"));
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (path) {
            case "/config":
                if (Boolean.parseBoolean(p.getProperty("forbidden"))) {
                    respond(exchange, 403, "{}");
                    return;
                }
                String query = exchange.getRequestURI().getQuery();
                String hash = query != null && query.startsWith("torrentHash=") ? query.substring(12) : "";
                answer.put("updateInfo", Arrays.asList(
                        Collections.singletonMap("version", Integer.parseInt(p.getProperty("forcedMinimumVersion"))),
                        Collections.singletonMap("version", Integer.parseInt(p.getProperty("latestVersion")))));
                answer.put("connectionInfo", connectionInfo);
                answer.put("clearCache", Boolean.parseBoolean(p.getProperty("clearCache")));
                answer.put("trackerInfo", !hash.equals(md5(trackers)));
                break;
            case "/torrents":
                answer.put("ips", trackers);
                answer.put("md5", md5(trackers));
                break;
            case "/keys":
                ClientKey key = body(exchange, ClientKey.class);
                String config = new String(Files.readAllBytes(DATA.resolve(p.getProperty("config"))),
                        StandardCharsets.UTF_8);
                try {
                    answer.putAll(exchangeKeys(key.publicKey, config));
                } catch (GeneralSecurityException | IllegalArgumentException e) {
                    respond(exchange, 400, "{\"error\":\"bad public key\"}");
                    return;
                }
                answer.put("connectionInfo", connectionInfo);
                System.out.println("BackendServer: sent the config to " + key.uuid);
                break;
            case "/logs":
                System.out.println("BackendServer: log " + gson.toJson(body(exchange, Map.class)));
                break;
            default:
                respond(exchange, 404, "{}");
                return;
        }
        respond(exchange, 200, gson.toJson(answer));
    }

    /** MD5 of the tracker list as the app stores it: one address a line. */
    static String md5(List<String> trackers) {
        StringBuilder text = new StringBuilder();
        for (String tracker : trackers) {
            text.append(tracker).append('\n');
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh AES-128 key and IV encrypt the config; the client's RSA key wraps key||IV. */
    static Map<String, String> exchangeKeys(String publicKey, String config) throws GeneralSecurityException {
        SecureRandom random = new SecureRandom();
        byte[] keyAndIv = new byte[32];
        random.nextBytes(keyAndIv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 16, "AES"),
                new IvParameterSpec(keyAndIv, 16, 16));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("message", Base64.getEncoder().encodeToString(aes.doFinal(config.getBytes(StandardCharsets.UTF_8))));
        answer.put("keys", Base64.getEncoder().encodeToString(rsa.doFinal(keyAndIv)));
        return answer;
    }

    static class ClientKey {
        String uuid;
        String publicKey;
    }
}
