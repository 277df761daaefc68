// Stands in for the app's backend servers (api./api2. reward-wifi.example, service.example) on 127.0.0.1:443, over HTTPS.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server for every host name that stubs/hosts maps to 127.0.0.1. Requests are found in
 * {@link #routes} by "METHOD /path/prefix" (or "METHOD host/path/prefix" for a route on one host
 * only); the longest prefix wins and the rest of the path is passed as {@link Call#args}.
 * A route returns a JsonElement (sent as JSON), a String (text) or a byte[] (raw), or null for 404.
 *
 * The certificate is made with the JDK's keytool on first start, next to the trust store named by
 * -Djavax.net.ssl.trustStore (target/stub-server/truststore.p12 when unset; the property is then set).
 */
public class ReplacementServer {
    public static final int PORT = 443;
    public static final String STORE_PASSWORD = "changeit";
    public static final String[] HOSTS = {"api.reward-wifi.example", "api2.reward-wifi.example",
            "api.service.example", "api2.service.example", "api.vellezo.example", "postback.vellezo.example",
            "ad.exelbid.example", "offerwall.eltetec.example"};

    /** Route handlers by "METHOD /path/prefix"; other stand-ins add theirs here. */
    public static final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** Where the running HttpsServer is kept for the whole JVM: Robolectric loads this class once per sandbox. */
    private static final String RUNNING_KEY = "stubs.server.running";
    private static ReplacementServer running;

    private final HttpsServer server;
    public final AppBackend app;
    /** The ad services' stand-in routes: ExelBid (crash reports, mediation log), Eltetec's and the offerwall SDK's servers. */
    public final ExelBidRoutes exelBid = new ExelBidRoutes();
    public final EltetecRoutes eltetec;
    public final OfferwallRoutes offerwall;

    public interface Route {
        Object answer(Call call) throws Exception;
    }

    public static class Call {
        public String method;
        public String host;
        public String path;
        public List<String> args = new ArrayList<>();
        public Map<String, String> query = new HashMap<>();
        public Map<String, List<String>> headers;
        public String rawBody = "";
        /** The body as a JSON object, or null when it is empty or not an object. */
        public JsonObject body;
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
    }

    /** Starts the server once (a server left by another class loader is replaced) and returns it. */
    public static synchronized ReplacementServer start() {
        if (running == null) {
            Object other = System.getProperties().get(RUNNING_KEY);
            if (other instanceof HttpsServer) {
                ((HttpsServer) other).stop(0);
            }
            try {
                running = new ReplacementServer();
                System.getProperties().put(RUNNING_KEY, running.server);
            } catch (Exception e) {
                throw new RuntimeException("replacement server failed to start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            System.getProperties().remove(RUNNING_KEY, running.server);
            running = null;
        }
    }

    private ReplacementServer() throws Exception {
        app = new AppBackend(findData());
        app.register(routes);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        exelBid.register(server);
        eltetec = new EltetecRoutes(new File(findData().getParentFile(), "eltetec.json").toPath());
        eltetec.register(server);
        offerwall = new OfferwallRoutes(new File(findData().getParentFile(), "offerwall.json"));
        server.start();
    }

    private static File findData() {
        String given = System.getProperty("stubs.server.data");
        if (given != null) {
            return new File(given);
        }
        File f = new File("stubs/server/data.json");
        return f.exists() ? f : new File("../stubs/server/data.json");
    }

    private void handle(HttpExchange ex) {
        String requestHost = ex.getRequestHeaders().getFirst("Host");
        if (requestHost != null && requestHost.contains("vellezo.example")) {
            try {
                offerwall.handle(ex);
            } catch (IOException e) {
                ex.close();
            }
            return;
        }
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            call.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            call.path = ex.getRequestURI().getRawPath();
            call.headers = ex.getRequestHeaders();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    call.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            call.rawBody = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            try {
                JsonElement el = JsonParser.parseString(call.rawBody);
                call.body = el.isJsonObject() ? el.getAsJsonObject() : null;
            } catch (Exception e) {
                call.body = null;
            }

            Object answer = null;
            Route route = null;
            List<String> segments = new ArrayList<>();
            for (String s : call.path.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                }
            }
            for (int n = segments.size(); n > 0 && route == null; n--) {
                String prefix = "/" + String.join("/", segments.subList(0, n));
                route = routes.get(call.method + " " + call.host + prefix);
                if (route == null) {
                    route = routes.get(call.method + " " + prefix);
                }
                if (route != null) {
                    call.args = new ArrayList<>(segments.subList(n, segments.size()));
                }
            }
            if (route != null) {
                answer = route.answer(call);
            }

            byte[] out;
            if (answer == null) {
                call.status = 404;
                call.contentType = "text/plain";
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof JsonElement) {
                out = new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
            } else {
                if (call.contentType.startsWith("application/json")) {
                    call.contentType = "text/plain; charset=utf-8";
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", call.contentType);
            ex.sendResponseHeaders(call.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * Key store for the server and trust store for the clients: made once with keytool
     * (a self-signed certificate naming the four hosts and localhost), then reused.
     */
    private static SSLContext serverContext() throws Exception {
        String trustPath = System.getProperty("javax.net.ssl.trustStore");
        if (trustPath == null) {
            trustPath = new File("target/stub-server/truststore.p12").getAbsolutePath();
            System.setProperty("javax.net.ssl.trustStore", trustPath);
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        }
        File trustFile = new File(trustPath);
        File keyFile = new File(trustFile.getParentFile(), "server.p12");
        char[] password = STORE_PASSWORD.toCharArray();

        if (!keyFile.exists() || !trustFile.exists()) {
            trustFile.getParentFile().mkdirs();
            keyFile.delete();
            StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
            for (String h : HOSTS) {
                san.append(",dns:").append(h);
            }
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(Arrays.asList(keytool, "-genkeypair", "-alias", "server",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                    "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keyFile.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyFile)) {
                keys.load(in, password);
            }
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("server", keys.getCertificate("server"));
            try (OutputStream os = new FileOutputStream(trustFile)) {
                trust.store(os, password);
            }
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Runs the server until the process is stopped (for the start command). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("replacement server on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }
}
