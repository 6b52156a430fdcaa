// Stand-in for an SM-DP+ server, which cannot be had here: an HTTPS server on 127.0.0.1 that
// answers a POSTed matching id with the profile it offers for it, as JSON, and 404 for a
// matching id it does not offer. Its certificate is in smdp.p12, which the test JVM trusts.
package com.qualcomm.qti.lpa.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FakeSmdpServer {
    private final HttpsServer mServer;
    /** The profile offered for each matching id: {"iccid", "name", "provider"}. */
    private final Map<String, JSONObject> mOffers = new ConcurrentHashMap<>();
    /** The headers of the last request, with lower-case names. */
    public final Map<String, String> lastRequestHeaders = new ConcurrentHashMap<>();

    public FakeSmdpServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(context));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address to put in an activation code. */
    public String address() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    public void offer(String matchingId, String iccid, String name, String provider)
            throws Exception {
        mOffers.put(matchingId,
                new JSONObject().put("iccid", iccid).put("name", name).put("provider", provider));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestHeaders().forEach((name, values) ->
                lastRequestHeaders.put(name.toLowerCase(), String.join(",", values)));
        String matchingId = new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8);
        JSONObject offer = "POST".equals(exchange.getRequestMethod())
                ? mOffers.get(matchingId) : null;
        if (offer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = offer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
