/*
 * Builds PicDetailActivity from the intent PicDetailActivity.createIntent makes for two posts of
 * one picture each, 11 and 12, then drives its PicDetailPanelView through like, collect and next.
 * The LoopbackApi answers only the favorite URL of post 11. setUp signs the user in as 42 with a
 * token before each test.
 */
package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.detail.view.PicDetailPanelView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the picture viewer (opened as a post's picture opens it) shows the panel of the shown
 * post, whose like and collect reach the host, and the panel follows the page to the next post.
 */
@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * The one image's img_id is the post id followed by 1, so post 11 gets image 111, the id
     * passed to createIntent; favorites starts at 2.
     */
    private static PostCard post(int id, String title) {
        return new Gson().fromJson("{\"post_id\":" + id + ",\"title\":\"" + title + "\",\"favorites\":2,"
                + "\"images\":[{\"img_id\":" + id + "1,\"user_id\":5,\"width\":800,\"height\":600}]}", PostCard.class);
    }

    @Test
    public void thePanelShowsTheShownPostAndLikesAndCollectsIt() throws Exception {
        api.reply(String.format(Urls.TC_USER_PUT_FAVORITES, "11"), "{\"result\":\"success\",\"favorite_count\":3}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Image "111" belongs to post 11, so the viewer opens on the first post.
        PicDetailActivity viewer = Robolectric.buildActivity(PicDetailActivity.class, PicDetailActivity.createIntent(
                from, "page_test", "111", Arrays.asList(post(11, "Pier"), post(12, "Dunes")))).setup().get();
        PicDetailPanelView panel = viewer.findViewById(R.id.pic_detail_panel);
        TextView title = panel.findViewById(R.id.tv_title);
        // The title is the picture index over the post's picture count, then the title: post 11
        // with one picture gives "1/1 Pier".
        assertEquals("1/1 Pier", title.getText().toString());

        panel.findViewById(R.id.fl_like).performClick();
        panel.findViewById(R.id.pic_detail_panel_rl_collect).performClick();
        // The wait reads both flags from the panel's own post, so it ends only after the like and
        // the collect have both been applied.
        LoopbackApi.await(() -> panel.getPost().is_favorite && panel.getPost().isCollected);
        assertEquals("PUT", api.sentTo(String.format(Urls.TC_USER_PUT_FAVORITES, "11")).get(0).method);
        // The like count reads 3, which matches both the reply's favorite_count and the card's 2
        // plus the new like.
        assertEquals("3", ((TextView) panel.findViewById(R.id.iv_like_dot)).getText().toString());

        // Next moves the panel to post 12; the title is checked with no wait, so the change is
        // immediate.
        panel.findViewById(R.id.pic_detail_panel_rl_next).performClick();
        assertEquals("1/1 Dunes", title.getText().toString());
        assertTrue(panel.getPost() != null && "12".equals(panel.getPost().getPost_id()));
    }
}
