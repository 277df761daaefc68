// Stands in for the Eltetec offerwall ad server (offerwall.eltetec.example): offers, points, ticket info.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes of the offerwall server. Each user (key + uid) starts with initial_point; /point/use spends
 * from that balance. Every answer has "result" 0, or an error code with a "message".
 */
public class EltetecRoutes {
    public static final String HOST = "offerwall.eltetec.example";
    static final int ERROR_BAD_REQUEST = 1000;
    static final int ERROR_NOT_ENOUGH_POINT = 1001;

    private final JsonObject data;
    private final Map<String, Integer> points = new HashMap<>();

    public EltetecRoutes(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void register(HttpServer server) {
        server.createContext("/offerwall/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                if (user(params) == null) {
                    send(exchange, error(ERROR_BAD_REQUEST, "key and uid are required"));
                    return;
                }
                String type = params.containsKey("type") ? params.get("type") : "offer";
                JsonArray offers = new JsonArray();
                for (JsonElement offer : data.getAsJsonArray("offers")) {
                    if (type.equals(offer.getAsJsonObject().get("type").getAsString())) {
                        offers.add(offer);
                    }
                }
                JsonObject result = ok();
                result.add("offers", offers);
                send(exchange, result);
            }
        });
        server.createContext("/point/use", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange);
                String user = user(params);
                int point;
                try {
                    point = Integer.parseInt(params.get("point"));
                } catch (NumberFormatException e) {
                    point = -1;
                }
                if (user == null || point <= 0) {
                    send(exchange, error(ERROR_BAD_REQUEST, "key, uid and a positive point are required"));
                    return;
                }
                JsonObject result;
                synchronized (points) {
                    int balance = balance(user);
                    if (balance < point) {
                        result = error(ERROR_NOT_ENOUGH_POINT, "not enough points");
                    } else {
                        points.put(user, balance - point);
                        result = ok();
                        result.addProperty("point", balance - point);
                    }
                }
                send(exchange, result);
            }
        });
        server.createContext("/point", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String user = user(params(exchange));
                if (user == null) {
                    send(exchange, error(ERROR_BAD_REQUEST, "key and uid are required"));
                    return;
                }
                JsonObject result = ok();
                synchronized (points) {
                    result.addProperty("point", balance(user));
                }
                send(exchange, result);
            }
        });
        server.createContext("/ticket/info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (user(params(exchange)) == null) {
                    send(exchange, error(ERROR_BAD_REQUEST, "key and uid are required"));
                    return;
                }
                JsonObject result = ok();
                result.add("ticket", data.getAsJsonObject("ticket"));
                send(exchange, result);
            }
        });
    }

    private int balance(String user) {
        Integer balance = points.get(user);
        return balance != null ? balance : data.get("initial_point").getAsInt();
    }

    private static String user(Map<String, String> params) {
        String key = params.get("key");
        String uid = params.get("uid");
        if (key == null || key.isEmpty() || uid == null || uid.isEmpty()) {
            return null;
        }
        return key + "/" + uid;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("result", 0);
        return result;
    }

    private static JsonObject error(int code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", code);
        result.addProperty("message", message);
        return result;
    }

    /**
     * The query parameters, and for a POST the form body's too.
     */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(body(exchange), params);
        }
        return params;
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parse(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void send(HttpExchange exchange, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
