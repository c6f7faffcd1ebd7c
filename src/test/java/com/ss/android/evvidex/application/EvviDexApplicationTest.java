package com.ss.android.evvidex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.crash.upload.CrashUploadManager;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.AppSettingManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The app's start registers the device (the AppLog stand-in assigns its id), keeps the id and,
 * with a device id stored, registers crash reporting and the monitor: a crash after the start is
 * recorded under that id, and the monitor asks its host (the stand-in host) for its settings.
 */
@RunWith(RobolectricTestRunner.class)
// Its own sandbox (a package named again): this test's start is the one that sets up crash reporting in it.
@Config(instrumentedPackages = "com.ss.android.tea.common.applog")
public class EvviDexApplicationTest {

    private static LoopbackApi api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = LoopbackApi.start();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void aCrashAfterTheStartIsRecordedUnderTheRegisteredDeviceIdAndTheMonitorAsksItsHost() throws Exception {
        String deviceId = AppSettingManager.instance().getDeviceId();
        assertFalse(deviceId.isEmpty());
        int before = CrashUploadManager.getInstance().getPendingLaunchCrashes().size();

        // Named apart from other tests' crashing threads: Bugly ends the process when a thread of the same name crashes again.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom after the start");
        }, "crashing-after-the-start");
        crashing.setUncaughtExceptionHandler(null);
        crashing.start();
        crashing.join(20000);

        List<JSONObject> uploads = CrashUploadManager.getInstance().getPendingLaunchCrashes();
        assertEquals(before + 1, uploads.size());
        JSONObject upload = uploads.get(before);
        assertTrue(upload.getJSONArray("data").getJSONObject(0).getString("data").contains("boom after the start"));
        assertEquals(deviceId, upload.getJSONObject("header").getString("device_id"));
        LoopbackApi.await(() -> !api.sentTo("/monitor/appmonitor/v2/settings").isEmpty());
    }
}
