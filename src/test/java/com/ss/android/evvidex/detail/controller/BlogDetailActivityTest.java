package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.http.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a post opened by its id alone is fetched and shown in the fragment for its type
 * (BlogDetailActivity.newIntent without a card).
 */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailActivityTest {

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aPostOpenedByIdIsFetchedAndShownByItsType() throws Exception {
        String url = String.format(Urls.TC_USER_GET_POST, "11");
        api.reply(url, "{\"result\":\"success\",\"post\":{\"post_id\":11,\"type\":\"text\",\"title\":\"Hello\",\"images\":[],\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"file:///missing/a.jpg\"}}}");
        api.reply(String.format(Urls.TC_DETAIL_TAG_LIST, "11"), "{\"result\":\"success\",\"topics\":[]}");
        api.reply(String.format(Urls.V2_POSTS_COMMENTS, "11"),
                "{\"result\":\"success\",\"comment_list\":[],\"more\":false,\"comments\":0}");

        Intent intent = BlogDetailActivity.newIntent(RuntimeEnvironment.getApplication(),
                PageReferKt.newRefer("page_test", "page_test", null, ""), "11", null);
        BlogDetailActivity activity = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        LoopbackApi.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof BlogDetailTextFragmentNew);

        assertEquals(1, api.sentTo(url).size());
    }
}
