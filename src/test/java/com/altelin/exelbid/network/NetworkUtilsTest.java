package com.altelin.exelbid.network;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Answers with the method, the query and the body it got.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream is = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = is.read()) != -1) body.write(b);
                byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " " + body).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream os = exchange.getResponseBody();
                os.write(reply);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostReachTheServer() {
        NetworkRequest get = new NetworkRequest(base, HttpMethod.GET);
        get.addParam("a", "1");
        NetworkResponse response = NetworkUtils.getUrl(get, new DefaultHttpClient());
        assertEquals(200, response.statusCode);
        assertEquals("GET a=1 ", response.data);

        NetworkRequest post = new NetworkRequest(base, HttpMethod.POST);
        post.addParam("b", "x");
        assertEquals("POST null b=x", NetworkUtils.postUrl(post, new DefaultHttpClient()).data);
        assertEquals("POST null b=x", NetworkUtils.requestUrl(post, new DefaultHttpClient()).data);
    }
}
