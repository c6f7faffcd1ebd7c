/*
 * Runs OkHttpEffectNetWorker against a JDK HttpServer on the loopback interface, so a real OkHttp
 * call crosses the network stack. The /effects context echoes the request's method, its X-Device
 * header and its body in one line, which lets a single assertion check everything the worker sent.
 * The /missing context answers 404 with no body. The server starts before each test and stops
 * after it.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

/** The effect manager's requests run through OkHttp against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpEffectNetWorkerTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/effects", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo joins method, header and body with single spaces, e.g. "POST d1 {...}".
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Device")
                    + " " + body;
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as Content-Length, so the client reads the whole echo
            // and then hits end of stream.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, since the port is only known after create.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void postsTheParamsAsJsonWithTheHeadersAndStreamsTheAnswer() throws Exception {
        EffectRequest request = new EffectRequest("POST", base + "/effects");
        request.getHeaders().put("X-Device", "d1");
        // The param map reaches the server as a JSON object body, {"panel":"filter"}.
        request.getParams().put("panel", "filter");

        // try-with-resources closes the response stream the worker hands back.
        try (InputStream in = new OkHttpEffectNetWorker(new OkHttpClient()).execute(request)) {
            assertEquals("POST d1 {\"panel\":\"filter\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void answersNullForAStatusOtherThan200() {
        // A 404 gives null instead of a stream.
        assertNull(new OkHttpEffectNetWorker(new OkHttpClient()).execute(new EffectRequest("GET", base + "/missing")));
    }
}
