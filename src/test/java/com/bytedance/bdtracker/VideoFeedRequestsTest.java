/*
 * Drives VideoApi's two feed fetches against a LoopbackApi server and reads back the query of each
 * request it recorded. One handler collects every end() result in ends. sent() waits on that count
 * before reading, so each check inspects a request whose answer has already come back. Call order
 * matters: a Pager shared between a refresh and a following load-more call is what moves page from
 * 1 to 2.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.net.Pager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.IResult;

/**
 * Paging through the video feeds: the query VideoApi sends for a category list and for the
 * recommended videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedRequestsTest {

    private LoopbackApi api;
    /**
     * Written from the HTTP callback thread and read by the test thread inside await, hence a
     * CopyOnWriteArrayList rather than a plain list.
     */
    private final List<IResult> ends = new CopyOnWriteArrayList<>();

    /**
     * success() does nothing; end() is the hook the tests count to know a request has finished.
     */
    private final SimpleJsonResponseHandler handler = new SimpleJsonResponseHandler() {
        @Override
        public void success() {
        }

        @Override
        public void end(@NotNull IResult result) {
            ends.add(result);
        }
    };

    @Before
    public void startApi() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The query of the count-th request to url, once its answer has come back. */
    private Map<String, String> sent(String url, int count) throws InterruptedException {
        // count is cumulative over a test, because ends keeps every finished request, so the
        // second call in a test passes 2. Passing 1 again would return at once and could read the
        // earlier request's query.
        LoopbackApi.await(() -> ends.size() >= count);
        List<LoopbackApi.Request> sent = api.sentTo(url);
        // Takes the last request recorded for url, which after the wait is the one just answered.
        return sent.get(sent.size() - 1).query;
    }

    @Test
    public void aCategoryPagesOnFromTheLastVideo() throws Exception {
        String lake = Urls.TC_GET_VIDEO_RECOMMEND_LIST.replace("/2/video/app/recommend", "/category/lake");
        Pager pager = new Pager();
        // The refresh below still sends page 1 and before_timestamp 0 despite reset(120); only the
        // load-more call sends page 2 and 120.
        pager.reset(120);
        VideoApi.fetchVideoListByUrl(pager, false, "v9", lake, handler);
        Map<String, String> refresh = sent(lake, 1);
        assertEquals("refresh", refresh.get("type"));
        assertEquals("1", refresh.get("page"));
        assertEquals("0", refresh.get("before_timestamp"));
        assertEquals("v9", refresh.get("video_id"));

        // Same pager with loadMore true and an empty video id: the query then has no video_id key
        // at all, not an empty one.
        VideoApi.fetchVideoListByUrl(pager, true, "", lake, handler);
        Map<String, String> more = sent(lake, 2);
        assertEquals("loadmore", more.get("type"));
        assertEquals("2", more.get("page"));
        assertEquals("120", more.get("before_timestamp"));
        assertFalse(more.containsKey("video_id"));
    }

    @Test
    public void recommendationsCarryTheVideoOnlyWhenLoadingMore() throws Exception {
        String url = Urls.TC_GET_VIDEO_RECOMMEND_LIST;
        Pager pager = new Pager();
        // The recommend list works the other way round from the category list: the video id is
        // dropped on refresh and sent only on load-more.
        VideoApi.fetchRecommendList(pager, false, "v9", handler);
        Map<String, String> refresh = sent(url, 1);
        assertEquals("refresh", refresh.get("type"));
        assertFalse(refresh.containsKey("video_id"));

        VideoApi.fetchRecommendList(pager, true, "v9", handler);
        assertEquals("v9", sent(url, 2).get("video_id"));
    }
}
