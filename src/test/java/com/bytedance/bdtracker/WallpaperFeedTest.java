/*
 * Checks the query that WallpaperApi.fetchWallpaperList sends to a LoopbackApi server, how the
 * canned JSON answer is parsed, and the URL that buildDownloadUrl forms. The test flips the global
 * SpipeData.home_wallpaper_first_open, which decides whether first_refresh is sent, so its value
 * is saved before each test and restored after. load() calls the API, waits until its handler has
 * added one more result, then returns the query of the latest request to the list URL.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.SpipeData;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.net.Pager;
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.http.responsehandler.JsonResponseHandler;

/**
 * Loading the wallpaper feed and downloading a wallpaper: the requests WallpaperApi builds, the
 * feed answered by a server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperFeedTest {

    private LoopbackApi api;
    /**
     * Value of the global flag before the test; stopApi puts it back.
     */
    private boolean firstOpen;

    @Before
    public void startApi() throws Exception {
        firstOpen = SpipeData.home_wallpaper_first_open;
        api = LoopbackApi.start();
        // One canned reply answers every list request in the test: before_timestamp 88, more true,
        // an empty feed.
        api.reply(Urls.WALLPAPER_GET_WALLPAPER_LIST, "{\"result\":\"success\",\"before_timestamp\":88,"
                + "\"more\":true,\"tos_name\":\"wall\",\"feedList\":[]}");
    }

    @After
    public void stopApi() {
        api.stop();
        SpipeData.home_wallpaper_first_open = firstOpen;
    }

    private Map<String, String> load(Pager pager, List<FeedWallpaperListResult> results) throws Exception {
        // Results build up across calls, so the wait compares against the size at entry: with two
        // earlier results it waits for a third.
        int before = results.size();
        WallpaperApi.fetchWallpaperList(pager, 3, new JsonResponseHandler<FeedWallpaperListResult>() {
            @Override
            public void success(@NotNull FeedWallpaperListResult data) {
                results.add(data);
            }
        });
        LoopbackApi.await(() -> results.size() > before);
        List<LoopbackApi.Request> sent = api.sentTo(Urls.WALLPAPER_GET_WALLPAPER_LIST);
        return sent.get(sent.size() - 1).query;
    }

    @Test
    public void theFeedMarksOnlyTheFirstPageOfTheFirstOpen() throws Exception {
        List<FeedWallpaperListResult> results = new CopyOnWriteArrayList<>();
        SpipeData.home_wallpaper_first_open = true;
        // A fresh Pager with the flag set is the case that sends first_refresh=1 with page 1; the
        // 3 passed to fetchWallpaperList comes back as tag.
        Map<String, String> query = load(new Pager(), results);
        FeedWallpaperListResult first = results.get(0);
        assertEquals(88, first.getBeforeTimestamp());
        assertTrue(first.getMore());
        assertEquals("1", query.get("first_refresh"));
        assertEquals("3", query.get("tag"));
        assertEquals("1", query.get("page"));

        Pager pager = new Pager();
        // Feeding the answer's before_timestamp of 88 into reset makes the next call a second
        // page: page 2, before_timestamp 88, and no first_refresh even though the flag is still
        // true.
        pager.reset(first.getBeforeTimestamp());
        query = load(pager, results);
        assertFalse(query.containsKey("first_refresh"));
        assertEquals("2", query.get("page"));
        assertEquals("88", query.get("before_timestamp"));

        // With the flag off, even a fresh pager's first page leaves out first_refresh.
        SpipeData.home_wallpaper_first_open = false;
        assertFalse(load(new Pager(), results).containsKey("first_refresh"));
    }

    @Test
    public void theDownloadAddressCarriesTheKindOfDownload() {
        // The kind maps to the type parameter: original gives 2, reward gives 1, follow gives 0.
        // The two ids fill the wall-paper and download path segments in that order.
        assertTrue(WallpaperApi.buildDownloadUrl("12", "34", "original").endsWith("/wall-paper/12/download/34?type=2"));
        assertTrue(WallpaperApi.buildDownloadUrl("12", "34", "reward").endsWith("?type=1"));
        assertTrue(WallpaperApi.buildDownloadUrl("12", "34", "follow").endsWith("?type=0"));
    }
}
