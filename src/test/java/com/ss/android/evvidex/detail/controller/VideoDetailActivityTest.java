/*
 * Runs one end-to-end check of the video detail screen under Robolectric against a LoopbackApi
 * host that is started before each test and stopped after it. The test signs in and registers
 * answers for the comment list, like and follow addresses. It builds the screen from a card parsed
 * with Gson and waits for the comments to load. It then clicks the header buttons in turn and
 * checks both the requests the host recorded and the view state they leave behind.
 */
package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.VideoCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: a video's detail, opened with the intent a feed builds for its card
 * (VideoDetailActivity.createIntent), shows the video with its comments; its header's like, collect
 * and follow reach the host, its comment button opens the video's comment popup and its WeChat
 * share goes to that platform.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * Each test registers its answers on this host before the screen is built, so the first
     * requests find them.
     */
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
    public void theHeadersLikeCollectFollowCommentAndShareAct() throws Exception {
        // The identity and token are set before the page is built, so the header actions run as a
        // signed-in user.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // The address templates are filled with the card's vid "v1" or its author's site_id 5,
        // matching the card parsed below.
        String comments = String.format(Urls.TC_GET_VIDEO_COMMENT_LIST, "v1");
        String like = String.format(Urls.TC_USER_VIDEO_LIKE, "v1");
        String follow = String.format(Urls.TC_USER_UPDATE_FOLLOWING, "5");
        // One comment in the answer, so the comment button's count should read "1" once the list
        // is loaded.
        api.reply(comments, "{\"result\":\"success\",\"more\":false,\"comments\":1,\"comment_list\":["
                + "{\"note_id\":\"77\",\"content\":\"Lovely\",\"author\":{\"site_id\":7,\"name\":\"Cy\"}}]}");
        api.reply(like, "{\"result\":\"success\",\"point\":0}");
        api.reply(follow, "{\"result\":\"success\",\"point\":0}");
        // favorites is 2, so one like should raise the shown count to 3, and comments is "1" to
        // agree with the list answer.
        VideoCard card = new Gson().fromJson("{\"vid\":\"v1\",\"title\":\"Dawn\",\"favorites\":2,\"comments\":\"1\",\"recommend\":true,"
                + "\"video_width\":\"720\",\"video_height\":\"1280\",\"author\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}", VideoCard.class);
        // setClass pins the intent's component to VideoDetailActivity under the Robolectric
        // application before the activity is built from it.
        Intent intent = VideoDetailActivity.createIntent(PageReferKt.newRefer("page_test", "page_test", null, ""),
                card.vid, card.ttVideoId, card, 0L, false, false)
                .setClass(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The count on btn_comment reading "1" marks that the comment answer was applied, so the
        // header clicks below act on a loaded page.
        LoopbackApi.await(() -> "1".contentEquals(((TextView) page.findViewById(R.id.btn_comment)).getText()));

        page.findViewById(R.id.btn_favorite).performClick();
        page.findViewById(R.id.btn_collect).performClick();
        page.findViewById(R.id.btn_user_follow).performClick();
        // The three actions answer asynchronously, so the test waits until each request has
        // reached the host and the collect button shows checked.
        LoopbackApi.await(() -> !api.sentTo(like).isEmpty() && !api.sentTo(Urls.TC_POST_VIDEO_COLLECT).isEmpty()
                && !api.sentTo(follow).isEmpty() && ((CheckedTextView) page.findViewById(R.id.btn_collect)).isChecked());
        // The like goes out as a PUT, and the favourite count moves from the card's 2 to 3.
        assertEquals("PUT", api.sentTo(like).get(0).method);
        assertEquals("3", ((TextView) page.findViewById(R.id.btn_favorite)).getText().toString());
        // The collect request carries the video id as the form field video_id.
        assertEquals("v1", api.sentTo(Urls.TC_POST_VIDEO_COLLECT).get(0).form.get("video_id"));
        assertTrue(((CheckedTextView) page.findViewById(R.id.btn_user_follow)).isChecked());

        page.findViewById(R.id.btn_comment).performClick();
        // Two requests to the comment address are expected: one from the page load and one from
        // opening the comment popup.
        LoopbackApi.await(() -> api.sentTo(comments).size() == 2);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        page.findViewById(R.id.btn_share_wchat).performClick();
        // Idling the main looper lets the share click's toast be posted before it is read. No
        // WeChat client exists under Robolectric, so the share ends in this toast.
        ShadowLooper.idleMainLooper();
        assertEquals("请安装客户端", ShadowToast.getTextOfLatestToast());
    }
}
