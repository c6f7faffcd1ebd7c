/*
 * Runs HttpAgent and HttpNetworkClient against a com.sun HttpServer bound to a free loopback port.
 * The server has one context per kind of reply: JSON echoing the page query, a 500, a server error
 * number, raw file data, and an echo of the request body. setUp binds the Application, Gson,
 * timeout and a recording interceptor into NanoInject before any request is made. Asynchronous
 * tests pass a handler that records success, failed and end, then call awaitEnd, which pumps the
 * Robolectric main looper until end has run. getDirectly returns its value and failure together as
 * a Pair, with no looper pumping.
 */
package platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.bdtracker.HttpNetworkClient;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import kotlin.Pair;

import platform.http.directhandler.JsonResponseDirectHandler;
import platform.http.responsehandler.ErrNoInterceptor;
import platform.http.responsehandler.FileResponseHandler;
import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.ErrNoFailedResult;
import platform.http.result.FailedResult;
import platform.http.result.IResult;
import platform.http.result.LocalIoFailedResult;
import platform.http.result.NetworkFailedResult;
import platform.http.result.StatusCodeFailedResult;
import platform.nanoinject.NanoInject;

/**
 * Requests through HttpAgent to a server on loopback that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpAgentTest {

    /**
     * Target type for the JSON, filled from the reply's name, count and page keys.
     */
    public static class Item {
        String name;
        int count;
        String page;
    }

    private HttpServer server;
    private String base;
    /**
     * Every ErrNoFailedResult the injected interceptor receives, in the order they arrive.
     */
    private final List<ErrNoFailedResult> intercepted = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        NanoInject.init(new NanoInject.Builder()
                .bindInstance(Application.class, RuntimeEnvironment.getApplication())
                .bindInstance(Gson.class, new Gson())
                .bindInstance(TimeoutFix.class, TimeoutFix.DEFAULT)
                .bindInstance(ErrNoInterceptor.class, new ErrNoInterceptor() {
                    @Override
                    public boolean handle(@NotNull ErrNoFailedResult result) {
                        intercepted.add(result);
                        // After false is returned, the result still reaches the handler and its
                        // message is toasted, as the error-number test checks.
                        return false;
                    }
                }));

        // Port 0 lets the system pick a free port; the base URL is then read from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/item", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Echoes everything after the first '=' in the query, so page=2 comes back as page
            // "2".
            reply(exchange, 200, "{\"result\":\"success\",\"name\":\"lake\",\"count\":3,\"page\":\""
                    + query.substring(query.indexOf('=') + 1) + "\"}");
        });
        server.createContext("/broken", exchange -> reply(exchange, 500, "oops"));
        server.createContext("/refused", exchange ->
                reply(exchange, 200, "{\"result\":\"fail\",\"code\":1001,\"message\":\"no such post\"}"));
        server.createContext("/file", exchange -> reply(exchange, 200, "data"));
        server.createContext("/echo", exchange ->
                reply(exchange, 200, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Sends the status and the exact byte length before the body, then closes the stream, which
     * completes the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until the handler's end() has run. */
    private static void awaitEnd(List<IResult> ends) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 seconds, idling the main looper each round
        // so that callbacks posted from the network thread get to run.
        for (int i = 0; i < 500 && ends.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted after end; then exactly one end call is required.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ends.size());
    }

    /** Records what reaches the caller. */
    private static class ItemHandler extends JsonResponseHandler<Item> {
        Item item;
        FailedResult failure;
        final List<IResult> ends = new ArrayList<>();

        @Override
        public void success(@NotNull Item data) {
            item = data;
        }

        @Override
        public void failed(@NotNull FailedResult result) {
            failure = result;
        }

        @Override
        public void end(@NotNull IResult result) {
            ends.add(result);
        }
    }

    @Test
    public void getParsesTheJsonIntoTheCallersType() throws Exception {
        ItemHandler handler = new ItemHandler();
        // The params map becomes the page query, which the server echoes back as the page field.
        HttpAgent.get(base + "/item", Collections.singletonMap("page", "2"), handler);
        awaitEnd(handler.ends);

        assertNull(handler.failure);
        assertEquals("lake", handler.item.name);
        assertEquals(3, handler.item.count);
        assertEquals("2", handler.item.page);
        // An end result of type 0 is what this successful request reports.
        assertEquals(0, handler.ends.get(0).type());
    }

    @Test
    public void aByteArrayPostSendsTheBytesAsItsBody() throws Exception {
        String sent = "{\"ids\":[1,2]}";
        // post sends the bytes unchanged as the body; /echo returns them, so the returned string
        // must equal the one sent.
        assertEquals(sent, new HttpNetworkClient().post(base + "/echo", sent.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json"), null));
    }

    private static class ItemDirectHandler extends JsonResponseDirectHandler<Item> {
    }

    @Test
    public void directRequestGivesTheValueOrTheFailure() {
        // getDirectly returns its result at once. On success the parsed item comes first and the
        // failure is null; here page 5 comes back as "5".
        Pair<Item, IResult> ok = HttpAgent.getDirectly(base + "/item", Collections.singletonMap("page", "5"), new ItemDirectHandler());
        assertEquals("5", ok.getFirst().page);
        assertNull(ok.getSecond());

        // On a 500 the item is null, and the second value is a StatusCodeFailedResult with code
        // 500.
        Pair<Item, IResult> broken = HttpAgent.getDirectly(base + "/broken", null, new ItemDirectHandler());
        assertNull(broken.getFirst());
        assertEquals(500, ((StatusCodeFailedResult) broken.getSecond()).code);
    }

    @Test
    public void statusCodeFailureReachesTheCallerAndIsToasted() throws Exception {
        ItemHandler handler = new ItemHandler();
        HttpAgent.get(base + "/broken", null, handler);
        awaitEnd(handler.ends);

        StatusCodeFailedResult r = (StatusCodeFailedResult) handler.failure;
        assertEquals(500, r.code);
        // The result is marked handled, and the server-error text appears as the latest toast.
        assertTrue(r.isHandled());
        assertNull(handler.item);
        assertEquals("服务器异常，请稍候重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorNumberGoesToTheInterceptorThenShowsTheServerMessage() throws Exception {
        ItemHandler handler = new ItemHandler();
        HttpAgent.get(base + "/refused", null, handler);
        awaitEnd(handler.ends);

        ErrNoFailedResult r = (ErrNoFailedResult) handler.failure;
        assertEquals(1001, r.errNo);
        assertEquals("no such post", r.errMsg);
        // The interceptor received this same result object and no other.
        assertEquals(Collections.singletonList(r), intercepted);
        assertTrue(r.isHandled());
        assertEquals("no such post", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureReachesTheCallerWithItsException() throws Exception {
        String url = base + "/item";
        // The URL is built before the server stops, so the request goes to a port that now refuses
        // it, giving a ConnectException.
        server.stop(0);

        ItemHandler handler = new ItemHandler();
        HttpAgent.get(url, null, handler);
        awaitEnd(handler.ends);

        NetworkFailedResult r = (NetworkFailedResult) handler.failure;
        assertTrue(r.exception instanceof ConnectException);
        assertTrue(r.isHandled());
        assertNull(handler.item);
    }

    @Test
    public void fileThatCannotBeWrittenIsALocalIoFailure() throws Exception {
        // Writing to a path beneath a plain temp file cannot succeed, because the file is not a
        // directory; the handler therefore gets a LocalIoFailedResult and no success call.
        File notADir = File.createTempFile("plain", ".txt");
        final List<IResult> ends = new ArrayList<>();
        final FailedResult[] failure = new FailedResult[1];
        final boolean[] succeeded = new boolean[1];

        HttpAgent.get(base + "/file", null, new FileResponseHandler(new File(notADir, "out.bin").getPath()) {
            @Override
            public void success() {
                succeeded[0] = true;
            }

            @Override
            public void failed(@NotNull FailedResult result) {
                failure[0] = result;
            }

            @Override
            public void end(@NotNull IResult result) {
                ends.add(result);
            }
        });
        awaitEnd(ends);

        assertFalse(succeeded[0]);
        assertTrue(failure[0] instanceof LocalIoFailedResult);
        assertTrue(failure[0].isHandled());
        assertEquals("读取或写入本地文件时出错，请稍后重试", ShadowToast.getTextOfLatestToast());
        // Removes the temp file this test created.
        notADir.delete();
    }
}
