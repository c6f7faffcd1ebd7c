/*
 * Checks that API calls go through the network client the host supplies in its depend object,
 * carrying a token header and a device id header. It also checks three failure paths. A 401 should
 * lead to a new token and a repeated request. Installing a new depend should drop the saved token.
 * A non-zero code in a reply should fail with ServerError. AppClient records every URL and header
 * map and answers from a queue; Depend hands out that client, the token "token-2" and the device
 * id "device-1".
 */
package cn.lorriren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import cn.lorriren.network.CommonHttpException;
import cn.lorriren.network.NetworkClient;
import cn.lorriren.network.exception.ServerError;
import cn.lorriren.network.response.NTagsResponse;
import cn.lorriren.sdkapi.LorrirenApi;
import cn.lorriren.sdkdepend.ILorriRenDepend;
import cn.lorriren.sdkdepend.LorriRenDependManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncTest {
    private final AppClient client = new AppClient();

    @Before
    public void setUp() {
        // JUnit makes a new test instance for each test, so every test installs a fresh Depend
        // around a fresh AppClient.
        LorriRenDependManager.inst().setLorriRenDependImpl(new Depend(client));
    }

    @Test
    public void tagsComeThroughTheAppClientAndAnExpiredTokenIsRenewed() throws Exception {
        // The first reply fails with 401 and the second carries the tags. The test then expects
        // two recorded requests, with the second one sent with "token-2".
        client.replies.add("401");
        client.replies.add("{\"code\":0,\"data\":{\"tags\":[{\"id\":3,\"name\":\"Trip\",\"count\":2,\"source\":0}]}}");

        NTagsResponse response = LorrirenApi.create().getTags();

        assertEquals("Trip", response.data.tags.get(0).name);
        assertEquals(2, response.data.tags.get(0).count);
        assertEquals(2, client.headers.size());
        assertTrue(client.urls.get(1).endsWith("/v1/tags"));
        assertEquals("token-2", client.headers.get(1).get("x-lorriren-token"));
        assertEquals("device-1", client.headers.get(1).get("x-device-id"));
    }

    @Test
    public void anotherOwnersDependDropsTheSavedToken() throws Exception {
        client.replies.add("401");
        client.replies.add("{\"code\":0,\"data\":{\"tags\":[]}}");
        LorrirenApi.create().getTags();

        // Installing a second Depend comes before the third request (index 2). That request must
        // carry no token header but must still send the device id.
        LorriRenDependManager.inst().setLorriRenDependImpl(new Depend(client));
        client.replies.add("{\"code\":0,\"data\":{\"tags\":[]}}");
        LorrirenApi.create().getTags();

        assertNull(client.headers.get(2).get("x-lorriren-token"));
        assertEquals("device-1", client.headers.get(2).get("x-device-id"));
    }

    @Test
    public void anErrorCodeFromTheServerFails() throws Exception {
        // A reply with code 20007 must raise ServerError, and its message must include the
        // server's text.
        client.replies.add("{\"code\":20007,\"message\":\"no such tag\"}");
        try {
            LorrirenApi.create().getTags();
            fail();
        } catch (ServerError e) {
            assertTrue(e.getMessage().contains("no such tag"));
        }
    }

    /** The host app's HTTP client: answers each request with the next reply; "401" fails it. */
    static class AppClient extends NetworkClient {
        final Deque<String> replies = new ArrayDeque<>();
        final List<String> urls = new ArrayList<>();
        final List<Map<String, String>> headers = new ArrayList<>();

        @Override
        public String get(String uri, Map<String, String> headers, ReqContext reqContext) throws CommonHttpException {
            urls.add(uri);
            this.headers.add(headers);
            // Replies are taken in the order they were added. An empty queue gives null, and null
            // is returned as the body.
            String reply = replies.poll();
            // "401" marks a failed request, not a response body.
            if ("401".equals(reply)) {
                throw new CommonHttpException(401, "token expired");
            }
            return reply;
        }

        @Override
        public String post(String uri, Map<String, String> headers, Map<String, String> formParmas, ReqContext reqContext) {
            // POSTs get no answer; any POST makes the call throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public String post(String uri, byte[] gzipBody, Map<String, String> headers, ReqContext reqContext) {
            throw new UnsupportedOperationException();
        }
    }

    static class Depend implements ILorriRenDepend {
        private final NetworkClient client;

        Depend(NetworkClient client) {
            this.client = client;
        }

        @Override
        public void sendMonitor(Context context, String monitorService, JSONObject monitorInfo) {
        }

        @Override
        public String getNewToken() {
            // The token is fixed so that the test can match the header value sent after a renewal.
            return "token-2";
        }

        @Override
        public void onEventV3(String s, JSONObject jsonObject) {
        }

        @Override
        public NetworkClient getNetworkClient() {
            return client;
        }

        @Override
        public Context getApplicationContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String getDeviceId() {
            return "device-1";
        }
    }
}
