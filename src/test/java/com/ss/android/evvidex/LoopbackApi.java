package com.ss.android.evvidex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the API host as a server on loopback. Urls reads its
 * host once per JVM, so the first caller of pointUrlsHere picks a free port and sets the host
 * settings of TestingEnvManager ("evvidex.protocol", "evvidex.host.api", and the resource update,
 * monitor, cloud album, video upload and WeChat hosts "evvidex.host.gecko", ".monitor", ".album",
 * ".video_upload", ".weixin") before any class
 * reads them; every test then serves that one port. Each request is recorded; a path answers with the
 * reply set for it, else {"result":"success"}.
 */
public final class LoopbackApi {

    /**
     * One request as the server saw it; query and form values are decoded, any other body
     * (multipart, binary, JSON) is kept as it came.
     */
    public static final class Request {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final byte[] body;

        Request(String method, String rawQuery, String contentType, byte[] body) {
            this.method = method;
            this.query = decode(rawQuery);
            boolean isForm = contentType == null || contentType.contains("x-www-form-urlencoded");
            this.form = decode(isForm ? new String(body, StandardCharsets.UTF_8) : null);
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Request>> requests = new ConcurrentHashMap<>();
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();

    public static void pointUrlsHere() throws IOException {
        if (System.getProperty("evvidex.host.api") == null) {
            try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
                for (String name : new String[]{"api", "gecko", "monitor", "album", "video_upload", "weixin"}) {
                    System.setProperty("evvidex.host." + name, "127.0.0.1:" + socket.getLocalPort());
                }
            }
            System.setProperty("evvidex.protocol", "http://");
        }
    }

    public static LoopbackApi start() throws IOException {
        pointUrlsHere();
        String host = System.getProperty("evvidex.host.api");
        return new LoopbackApi(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
    }

    private LoopbackApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the path of url answers from now on. */
    public void reply(String url, int status, String body) {
        replies.put(URI.create(url).getRawPath(), new Object[]{status, body});
    }

    public void reply(String url, String json) {
        reply(url, 200, json);
    }

    /** A file that the path of url serves from now on. */
    public void reply(String url, byte[] file) {
        replies.put(URI.create(url).getRawPath(), new Object[]{200, file});
    }

    /** The requests sent so far to the path of url, in order. */
    public List<Request> sentTo(String url) {
        List<Request> sent = requests.get(URI.create(url).getRawPath());
        return sent == null ? new ArrayList<>() : new ArrayList<>(sent);
    }

    /** Runs the main looper until done holds, or fails after thirty seconds (a loaded machine draws and uploads slowly). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    private void answer(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String path = exchange.getRequestURI().getRawPath();
        requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(new Request(
                exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray()));
        Object[] reply = replies.getOrDefault(path, new Object[]{200, "{\"result\":\"success\"}"});
        byte[] bytes = reply[1] instanceof byte[] ? (byte[]) reply[1] : ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty() || !encoded.contains("=")) {
            return values;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return values;
    }
}
