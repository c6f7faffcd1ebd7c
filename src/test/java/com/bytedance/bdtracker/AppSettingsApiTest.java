package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.AppSettingConsts;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.http.Urls;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fetching the app settings: AppSettingsApi asks the API (a server on loopback here) for
 * /app/settings and keeps what it answers, in the preferences and in AppSettingConsts.
 *
 * Rule comments covered:
 * - fetchAppSettings: "beginCallBack and endCallBack wrap the request. On success the settings are
 *   saved before successCallBack receives the model."
 * - saveSettings: "The integer flag is stored as a boolean: 1 becomes true, and any other value
 *   becomes false."; "The tab list is stored as one string joined by PublishTabUtils.";
 *   "This value goes only to AppSettingConsts and is never written to preferences. 1 becomes
 *   true"; "Runs after apply(), so preference reads made inside the callback already see the new
 *   values."
 * - PublishTabUtils.joinTabNames: "Unknown names are dropped. For example, ["album", "x",
 *   "takePhoto"] becomes "album*#06takePhoto"".
 * - AppSettingConsts.appImageHost / maxUploadImageCount setters: blank hosts and counts of 0 or
 *   less are ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsApiTest {

    private LoopbackApi api;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws IOException {
        api = LoopbackApi.start();
        // The application's own fetch at its start is refused, so only the test's fetches save.
        api.reply(Urls.APP_SETTINGS, 503, "");
    }

    @After
    public void stopServer() {
        api.stop();
    }

    private void fetch() throws InterruptedException {
        AppSettingsApi.INSTANCE.fetchAppSettings(
                () -> { calls.add("begin"); return Unit.INSTANCE; },
                model -> {
                    // What a reader of the preferences sees while the callback runs.
                    calls.add("success " + AppSettingManager.instance().getPublishTabStr()
                            + " " + AppSettingManager.instance().getFilterAuthorAutoFollow());
                    return Unit.INSTANCE;
                },
                () -> { calls.add("end"); return Unit.INSTANCE; },
                null);
        LoopbackApi.await(() -> calls.contains("end"));
    }

    @Test
    public void theFetchedSettingsAreKeptBeforeTheCallerHearsOfThem() throws Exception {
        api.reply(Urls.APP_SETTINGS, "{\"result\":\"success\",\"image_host\":\"img.loopback\",\"filter_following\":1,"
                + "\"publisher_tabs\":[\"album\",\"x\",\"takePhoto\"],\"add_wallpaper_water\":1,"
                + "\"max_upload_image_count\":9,\"hb_visible\":true}");
        fetch();

        assertEquals(Arrays.asList("begin", "success album*#06takePhoto true", "end"), calls);
        assertEquals("img.loopback", AppSettingConsts.INSTANCE.getAppImageHost());
        assertEquals(9, AppSettingConsts.INSTANCE.getMaxUploadImageCount());
        assertEquals(9, AppSettingManager.instance().getMaxUploadImageCount());
        assertTrue(AppSettingConsts.INSTANCE.getRedPacketVisible());
        assertTrue(AppSettingConsts.INSTANCE.addWallpaperWaterValue());
        assertFalse(AppSettingManager.instance().getPreference().contains("add_wallpaper_water"));

        // A second answer: flag 2 is not 1, a blank host and a zero count keep the kept values.
        calls.clear();
        api.reply(Urls.APP_SETTINGS, "{\"result\":\"success\",\"image_host\":\"\",\"filter_following\":2,"
                + "\"publisher_tabs\":[\"x\"],\"add_wallpaper_water\":0,\"max_upload_image_count\":0}");
        fetch();
        assertEquals(Arrays.asList("begin", "success  false", "end"), calls);
        assertEquals("img.loopback", AppSettingConsts.INSTANCE.getAppImageHost());
        assertEquals(9, AppSettingConsts.INSTANCE.getMaxUploadImageCount());
        assertFalse(AppSettingConsts.INSTANCE.addWallpaperWaterValue());
    }

    @Test
    public void aFailedFetchKeepsTheOldSettingsAndStillEnds() throws Exception {
        AppSettingManager.instance().getPreference().edit().putString("publish_tabs", "album").commit();
        api.reply(Urls.APP_SETTINGS, 500, "down");
        fetch();

        assertEquals(Arrays.asList("begin", "end"), calls);
        assertEquals("album", AppSettingManager.instance().getPublishTabStr());
    }
}
