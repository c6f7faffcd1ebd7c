package com.ss.android.evvidex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.bdtracker.AchievementShareImage;
import com.bytedance.bdtracker.PostShareEvent;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.PageRefer;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a post: ShareUtils.shareBlog hands the link to the platform's app, then sends the recall
 * (/share/recall, on loopback here) whose ShareRecallResponseHandler may show the earned
 * contribution and tells the pages the post's new share count.
 *
 * Rule comments covered (ShareRecallResponseHandler): "Negative counts, such as -1 from video
 * shares, skip the event. For example, 5 becomes 6 and 0 becomes 1."; a positive point shows
 * "第一次分享，＋N贡献分"; "The result is marked handled before the base handler sees it." (a
 * failed recall posts nothing). An achievement poster whose QR code is no image gives no path
 * (AchievementShareImage: "Emits the saved file path, or null when no file was written").
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRecallTest {

    private LoopbackApi api;
    private Activity activity;
    private final List<PostShareEvent> events = new CopyOnWriteArrayList<>();

    private final PageRefer page = new PageRefer() {
        public Activity getActivityContext() { return activity; }
        public String getPageRefer() { return ""; }
        public String getPageName() { return "feed"; }
        public String getReferContentId() { return ""; }
    };

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        api.stop();
    }

    public void onEvent(PostShareEvent event) {
        events.add(event);
    }

    private static PostCard textPost(int id, int shares) {
        PostCard post = new PostCard();
        post.setType(PostCard.POST_CARD_TYPE_TEXT);
        post.setPost_id(id);
        post.setAuthor_id(42);
        post.setTitle("Dusk");
        post.setExcerpt("Evening light");
        post.setUrl("https://posts.example/" + id);
        post.setShares(shares);
        return post;
    }

    /** Shares the post to Weibo and runs the main looper until the recall's answer is handled. */
    private void share(PostCard post) throws Exception {
        int sent = api.sentTo(Urls.TC_POST_SHARE_RECALL).size();
        ShareUtils.shareBlog(activity, page, post, "weibo");
        LoopbackApi.await(() -> api.sentTo(Urls.TC_POST_SHARE_RECALL).size() > sent);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSharedPostGoesToTheAppThenCountsOneShareMoreAndShowsTheEarnedPoints() throws Exception {
        api.reply(Urls.TC_POST_SHARE_RECALL, "{\"result\":\"success\",\"point\":5}");
        share(textPost(7, 5));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://posts.example/7"));

        LoopbackApi.Request recall = api.sentTo(Urls.TC_POST_SHARE_RECALL).get(0);
        assertEquals("7", recall.form.get("share_id"));
        assertEquals("text", recall.form.get("content_type"));
        assertEquals("42", recall.form.get("author_id"));
        assertEquals("Weibo", recall.form.get("platform"));

        LoopbackApi.await(() -> !events.isEmpty());
        assertEquals("7", events.get(0).postId);
        assertEquals(6, events.get(0).shareCount);
        assertEquals("第一次分享，＋5贡献分", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeroBecomesOneWhileNegativeCountsAndFailedRecallsPostNothing() throws Exception {
        api.reply(Urls.TC_POST_SHARE_RECALL, "{\"result\":\"success\",\"point\":0}");
        share(textPost(8, -1));
        api.reply(Urls.TC_POST_SHARE_RECALL, 500, "down");
        share(textPost(9, 3));
        assertEquals(0, events.size());

        api.reply(Urls.TC_POST_SHARE_RECALL, "{\"result\":\"success\",\"point\":0}");
        share(textPost(10, 0));
        LoopbackApi.await(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertEquals("10", events.get(0).postId);
        assertEquals(1, events.get(0).shareCount);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAchievementPosterWhoseQrCodeIsNoImageGivesNoPath() {
        String qr = "http://" + System.getProperty("evvidex.host.api") + "/qr.png";
        api.reply(qr, "not an image".getBytes(StandardCharsets.UTF_8));
        FrameLayout card = new FrameLayout(activity);
        card.layout(0, 0, 200, 300);
        View bottom = new View(activity);
        bottom.layout(0, 0, 200, 50);
        assertNull(AchievementShareImage.shareAchievement(card, bottom, qr).toBlocking().single());
    }
}
