// Stands in for the ExelBid SDK's report server (ad.exelbid.example): crash report upload and mediation log.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the SDK reports: each uploaded trace and each mediation log line, in arrival order.
 */
public class ExelBidRoutes {
    public static final String HOST = "ad.exelbid.example";

    public final List<String> crashReports = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, String>> mediationLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void register(HttpServer server) {
        server.createContext("/crash/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = EltetecRoutes.params(exchange);
                JsonObject result = new JsonObject();
                if (params.get("trace") == null) {
                    exchange.sendResponseHeaders(400, -1);
                    exchange.close();
                    return;
                }
                crashReports.add(params.get("trace"));
                result.addProperty("result", 0);
                EltetecRoutes.send(exchange, result);
            }
        });
        server.createContext("/mediation/log", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mediationLogs.add(EltetecRoutes.params(exchange));
                JsonObject result = new JsonObject();
                result.addProperty("result", 0);
                EltetecRoutes.send(exchange, result);
            }
        });
    }
}
