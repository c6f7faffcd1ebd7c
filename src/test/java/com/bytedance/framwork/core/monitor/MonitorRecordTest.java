/*
 * Runs MonitorUtils and MonitorCommon against a local com.sun HttpServer that serves the monitor
 * settings. The first test records an event before any settings exist, then points the config URL
 * at the server and registers the monitor through Agent. It then polls MonitorCommon's log store
 * for about ten seconds until the event appears. The second test makes the endpoint answer 500 and
 * checks that the monitor still comes up. settingsRequests counts hits on either endpoint, and
 * both tests use it to show that a fetch was tried.
 */
package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.frameworks.core.monitor.MonitorManager;
import com.ss.android.instrumentation.Agent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An event recorded before the monitor has its settings is kept, and once the app registered the
 * monitor and the settings came from the server, it is written to the monitor's log store.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (the package named again): no other test's application has set up crash reporting or the
// monitor in it.
@Config(application = Application.class, instrumentedPackages = "com.bytedance.frameworks.core.monitor")
public class MonitorRecordTest {
    private HttpServer settingsServer;
    /**
     * Incremented on the server's handler thread and read by the test thread, hence atomic.
     */
    private final AtomicInteger settingsRequests = new AtomicInteger();

    @Before
    public void startSettingsServer() throws Exception {
        // Port 0 lets the system choose a free port; the tests read it back through getAddress().
        settingsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        settingsServer.createContext("/monitor/settings", exchange -> {
            settingsRequests.incrementAndGet();
            // Allows the photo_upload service with value 1. The first test's event uses that
            // service name, which is what the send assertion relies on.
            byte[] body = "{\"data\":{\"allow_service_name\":{\"photo_upload\":1}}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        settingsServer.start();
    }

    @After
    public void stopSettingsServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        settingsServer.stop(0);
    }

    @Test
    public void eventBeforeSettingsIsWrittenOnceSettingsArrive() throws Exception {
        // This call comes before setConfigUrl and registerMonitor, which is the case under test:
        // the event exists before any settings do.
        MonitorUtils.monitorStatusRate("photo_upload", 1, new JSONObject().put("size", 3));

        MonitorCommon.setConfigUrl(Collections.singletonList(
                "http://127.0.0.1:" + settingsServer.getAddress().getPort() + "/monitor/settings"));
        Application app = RuntimeEnvironment.getApplication();
        Agent.init(app).registerMonitor("did-1", 1234, "1.0", "1.0.0", 100, "1920*1080", "zh", "wifi",
                "iid-1", "mac", "udid", "test");

        MonitorManager.LogEntry entry = null;
        // Polls up to 100 times at 100 ms, about ten seconds. getInstance() can still be null
        // early on, so that round is skipped instead of dereferenced.
        for (int i = 0; i < 100 && entry == null; i++) {
            Thread.sleep(100);
            MonitorCommon common = MonitorCommon.getInstance();
            if (common == null) continue;
            for (MonitorManager.LogEntry e : common.getMonitorManager().getLogs()) {
                // Matches on the type and on the service name appearing in the raw data string,
                // and the JSON is parsed below to check the fields. A later match in the same pass
                // replaces an earlier one.
                if ("service_monitor".equals(e.type) && e.data.contains("photo_upload")) entry = e;
            }
        }
        assertNotNull("the event never reached the monitor's log store", entry);
        assertTrue(settingsRequests.get() >= 1);
        JSONObject data = new JSONObject(entry.data);
        assertEquals("photo_upload", data.getString("service"));
        assertEquals(1, data.getInt("status"));
        assertEquals(3, data.getInt("size"));
        assertTrue("the settings allow this service, so it is marked for sending", entry.send);
    }

    @Test
    // Its own sandbox (a package named again, whose classes read no clock): the monitor above has its
    // settings in the other one.
    @Config(instrumentedPackages = "com.bytedance.framwork.core.monitor.internal")
    public void theMonitorStartsWhenTheSettingsCannotBeFetched() throws Exception {
        // A second context on the same server answers 500 with no body (length -1) and closes the
        // exchange.
        settingsServer.createContext("/monitor/down", exchange -> {
            settingsRequests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        MonitorCommon.setConfigUrl(Collections.singletonList(
                "http://127.0.0.1:" + settingsServer.getAddress().getPort() + "/monitor/down"));
        Agent.init(RuntimeEnvironment.getApplication()).registerMonitor("did-1", 1234, "1.0", "1.0.0", 100,
                "1920*1080", "zh", "wifi", "iid-1", "mac", "udid", "test");

        // Waits the same ten seconds for the monitor singleton, stopping early once getInstance()
        // is non-null.
        for (int i = 0; i < 100 && MonitorCommon.getInstance() == null; i++) {
            Thread.sleep(100);
        }
        assertTrue(settingsRequests.get() >= 1);
        assertNotNull("without settings the monitor never comes up", MonitorCommon.getInstance());
    }
}
