package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper;
import com.ss.android.evvidex.common.http.Urls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Job: the app reports its device id to the server at start (SplashActivity) without repeating
 * the report for an unchanged id within six hours.
 *
 * Rule comments covered (DeviceIdReporter.postDeviceIdOnce):
 * - "Completion gets false for an empty id, and true with no request when the id is unchanged and
 *   was posted within six hours. Otherwise it gets the request result."
 * - "Stamped before the request is sent; the callback then replaces it with the finish time or 0."
 *   and the class comment: "0 marks a failed one."
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdReporterTest {

    private LoopbackApi api;
    private final List<Boolean> results = new ArrayList<>();

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        // The app's own registration announces its device id from a thread; that lands first, so it
        // can't overwrite the ids reported here.
        LoopbackApi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> EvviDexDeviceHelper.ACTION_DEVICE_ID_HAS_VALUE.equals(sent.getAction())));
        ShadowLooper.idleMainLooper();
        // The clock reads as a real date does: far more than six hours after 0.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private boolean report(String id) throws Exception {
        int before = results.size();
        DeviceIdReporter.INSTANCE.postDeviceIdOnce(id, ok -> {
            results.add(ok);
            return Unit.INSTANCE;
        });
        LoopbackApi.await(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    @Test
    public void aNewIdIsReportedOnceAndAnEmptyIdNever() throws Exception {
        assertEquals(false, report(""));
        assertTrue(api.sentTo(Urls.DEVICE_POST).isEmpty());

        assertTrue(report("d1"));
        assertEquals("d1", AppSettingManager.INSTANCE.getDeviceId());
        assertTrue(AppSettingManager.INSTANCE.getDeviceIdPostTime() > 0);

        assertTrue(report("d1"));
        assertEquals(1, api.sentTo(Urls.DEVICE_POST).size());
    }

    @Test
    public void aFailedReportIsNotStampedSoItIsSentAgain() throws Exception {
        api.reply(Urls.DEVICE_POST, 500, "down");
        assertEquals(false, report("d2"));
        assertEquals(0L, AppSettingManager.INSTANCE.getDeviceIdPostTime());

        api.reply(Urls.DEVICE_POST, "{\"result\":\"success\"}");
        assertTrue(report("d2"));
        assertEquals(2, api.sentTo(Urls.DEVICE_POST).size());
    }
}
