package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.model.entity.FeedListResult;
import com.ss.android.evvidex.common.net.Pager;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: loading the recommend feed of the home page, refresh and load-more, into typed cards.
 *
 * Rule comments covered:
 * - ApiRequests.loadRecommendFeeds: "A refresh builds a fresh Pager, so the caller's paging state
 *   never affects it."; "Sent on both refresh and loadmore whenever it is non-empty." (top_post_id)
 * - FeedListResponseHandler.parseFeedCards: "Each case clears entry after filling its typed field
 *   ... A type with no case here keeps its entry and gets no typed field."; "event parses as
 *   TagCard, not EventCard; only event-recom uses EventCard."
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":true,\"feedList\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":11,\"images\":[]}},"
                + "{\"type\":\"event\",\"entry\":{\"tag_id\":\"7\",\"tag_name\":\"sky\",\"post_list\":[]}},"
                + "{\"type\":\"poll\",\"entry\":{\"question\":\"?\"}}]}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private FeedListResult load(Pager pager, boolean loadMore, String tagId, String topPostId) throws Exception {
        FeedListResult[] result = new FeedListResult[1];
        ApiRequests.loadRecommendFeeds(pager, loadMore, tagId, topPostId,
                new FeedListResponseHandler<FeedListResult>(false) {
                    @Override
                    public void success(@NotNull FeedListResult data) {
                        result[0] = data;
                    }
                });
        LoopbackApi.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void aRefreshLoadsTheFirstPageIntoTypedCards() throws Exception {
        Pager advanced = new Pager();
        advanced.next(500);
        List<FeedCard> cards = load(advanced, false, "5", "99").feedList;

        Map<String, String> query = api.sentTo(Urls.TC_ACTIVITY_GET_RECOMMEND).get(0).query;
        assertEquals("refresh", query.get("type"));
        assertEquals("1", query.get("page"));
        assertEquals("0", query.get("before_timestamp"));
        assertEquals("99", query.get("top_post_id"));
        assertFalse(query.containsKey("post_id"));

        assertEquals("11", cards.get(0).postCard.getPost_id());
        assertNull(cards.get(0).getEntry());
        assertEquals("7", cards.get(1).tagCard.tag_id);
        assertNull(cards.get(1).eventCard);
        assertNotNull(cards.get(2).getEntry());
        assertNull(cards.get(2).postCard);
    }

    @Test
    public void loadMoreContinuesFromTheCallersPager() throws Exception {
        Pager pager = new Pager();
        pager.reset(1234);
        load(pager, true, "5", "");

        Map<String, String> query = api.sentTo(Urls.TC_ACTIVITY_GET_RECOMMEND).get(0).query;
        assertEquals("loadmore", query.get("type"));
        assertEquals("2", query.get("page"));
        assertEquals("1234", query.get("before_timestamp"));
        assertEquals("5", query.get("post_id"));
        assertFalse(query.containsKey("top_post_id"));
    }
}
