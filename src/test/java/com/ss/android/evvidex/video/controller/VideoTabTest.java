/*
 * Follows one path end to end, from MainActivity's home tabs into the video feed and then into
 * VideoListFullScreenActivity, with every request answered by the loopback API. Before
 * MainActivity is built, the test stores a user id and token, scripts the navigate list and the
 * category feed, and saves a two-tab home navigation model. It then finds the feed's RecyclerView
 * among HomeFragmentNew's child fragments and drives the list's like button through a failure and
 * a retry. Finally it builds the full-screen activity from the intent MainActivity started, and
 * checks the request or started intent behind each button.
 */
package com.ss.android.evvidex.video.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.detail.controller.VideoDetailActivity;
import com.ss.android.evvidex.detail.controller.VideoListFullScreenActivity;
import com.ss.android.evvidex.main.controller.HomeFragmentNew;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
import com.ss.android.evvidex.setting.controller.UserPagerActivity;
import com.ss.android.evvidex.video.view.FeedVideoRcmdViewHolder;
import com.ss.android.evvidex.video.view.HomeVideoViewHolder;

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
 * Job: main's video tab lists its category's videos, and a like there reaches the host; a tapped video opens full screen
 * (VideoListFullScreenActivity) at that video, its player and info showing; there its like and
 * follow reach the host, its avatar opens the author's page, its comment the video's detail, and its
 * share the share sheet, whose platform gets the video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Feed-entry JSON for video i. The vid is "v" followed by i, so video(2) gives "v2". The
     * author has site_id 5 and name Ann, and the icon URL points at loopback.
     */
    private static String video(int i) {
        return "{\"type\":\"video\",\"entry\":{\"vid\":\"v" + i + "\",\"title\":\"video " + i + "\","
                + "\"video_width\":\"720\",\"video_height\":\"1280\",\"category\":[\"trip\"],"
                + "\"author\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"http://127.0.0.1:9/a.jpg\"}}}";
    }

    /**
     * Builds a home tab carrying only a type and a name; selectTab later looks the tab up by that
     * name.
     */
    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    @Test
    public void theTabListsVideosAndATappedOneShowsFullScreenWhereItsActionsWork() throws Exception {
        // A user id and token are stored first, so the app already holds a signed-in identity when
        // like and follow are tapped.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // The navigate reply below names this URL as the trip category's feed. The same string is
        // then scripted with two videos, so the category's request lands on that reply.
        String category = Urls.TC_GET_VIDEO_RECOMMEND_LIST;
        // An empty feedList, so that if this request is made it brings no items.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"feedList\":[]}");
        api.reply(Urls.TC_GET_VIDEO_NAVIGATE_LIST, "{\"result\":\"success\",\"data\":[{\"type\":\"video\","
                + "\"name\":\"trip\",\"entry\":{\"url\":\"" + category + "\",\"category\":\"trip\"}}]}");
        api.reply(category, "{\"result\":\"success\",\"more\":false,\"feedList\":[" + video(1) + "," + video(2) + "]}");
        // The home tabs come from this stored model; the video tab at index 1 is the one selectTab
        // picks by its name.
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("video_recommend", "视频"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The home fragment is page 0 of the main pager, so it is found under the
        // "android:switcher:" tag that a fragment pager adapter gives it.
        HomeFragmentNew home = (HomeFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":0");
        home.selectTab("视频");
        // A one-element array, so the lambdas below can read the list that the loop finds.
        RecyclerView[] list = new RecyclerView[1];
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof VideoHomeFragment) {
                list[0] = page.getView().findViewById(R.id.feed_recyclerview);
            }
        }
        // Rows are stored by item position, whatever order the children are laid out in: rows[0]
        // holds v1 and rows[1] holds v2, and positions 2 and up are ignored.
        FeedVideoRcmdViewHolder[] rows = new FeedVideoRcmdViewHolder[2];
        LoopbackApi.await(() -> {
            for (int i = 0; i < list[0].getChildCount(); i++) {
                RecyclerView.ViewHolder row = list[0].getChildViewHolder(list[0].getChildAt(i));
                if (row instanceof FeedVideoRcmdViewHolder && ((FeedVideoRcmdViewHolder) row).getItemPosition() < 2) {
                    rows[((FeedVideoRcmdViewHolder) row).getItemPosition()] = (FeedVideoRcmdViewHolder) row;
                }
            }
            return rows[0] != null && rows[1] != null;
        });
        // A like on the list reaches the host as a like (PUT); a failed one shows the video unliked
        // again, and the next tap likes it once more.
        String likeFirst = String.format(Urls.TC_USER_VIDEO_LIKE, "v1");
        TextView likes = rows[0].itemView.findViewById(R.id.tv_like_count);
        // The first like fails with status 500 and result fail.
        api.reply(likeFirst, 500, "{\"result\":\"fail\"}");
        rows[0].itemView.findViewById(R.id.iv_like_btn).performClick();
        LoopbackApi.await(() -> ShadowToast.showedToast("点赞失败"));
        // After the failed like, the count reads 0 again, which is the unliked state.
        assertEquals("0", likes.getText().toString());
        api.reply(likeFirst, "{\"result\":\"success\"}");
        rows[0].itemView.findViewById(R.id.iv_like_btn).performClick();
        // The host must record two requests, the failed tap and the retry, and the next two lines
        // check that both were PUT.
        LoopbackApi.await(() -> api.sentTo(likeFirst).size() == 2);
        assertEquals("PUT", api.sentTo(likeFirst).get(0).method);
        assertEquals("PUT", api.sentTo(likeFirst).get(1).method);
        // Only the successful retry leaves the count at 1.
        assertEquals("1", likes.getText().toString());
        // Tapping the second video's info view makes MainActivity start the full-screen page, and
        // its intent is taken up just below.
        rows[1].itemView.findViewById(R.id.video_info_view).performClick();

        // The intent MainActivity started is built into a real activity, so the page opens at the
        // tapped video.
        VideoListFullScreenActivity full = Robolectric.buildActivity(VideoListFullScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = full.findViewById(R.id.video_full_screen_recyclerview);
        HomeVideoViewHolder shown = (HomeVideoViewHolder) pages.getChildViewHolder(pages.getChildAt(0));
        // Each full-screen page fills the whole RecyclerView height.
        assertEquals(pages.getHeight(), shown.itemView.getHeight());
        assertEquals("video 2", ((TextView) shown.itemView.findViewById(R.id.tv_excerpt)).getText().toString());
        assertEquals("@ Ann", ((TextView) shown.itemView.findViewById(R.id.tv_username)).getText().toString());
        View play = shown.videoPlayView.findViewById(R.id.btn_play_video);
        // isShown together with a non-zero width shows that the play button is laid out and
        // visible, not merely present.
        assertTrue(play.isShown() && play.getWidth() > 0);

        String like = String.format(Urls.TC_USER_VIDEO_LIKE, "v2");
        // Follow targets the author's site_id 5 from video(2).
        String follow = String.format(Urls.TC_USER_UPDATE_FOLLOWING, "5");
        shown.itemView.findViewById(R.id.iv_like_btn).performClick();
        shown.itemView.findViewById(R.id.iv_follow_btn).performClick();
        LoopbackApi.await(() -> !api.sentTo(like).isEmpty() && !api.sentTo(follow).isEmpty());
        // The like count on the full-screen page rises to 1 once the like is sent.
        assertEquals("1", ((TextView) shown.itemView.findViewById(R.id.tv_like_count)).getText().toString());
        shown.itemView.findViewById(R.id.iv_avatar).performClick();
        assertEquals(UserPagerActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
        shown.itemView.findViewById(R.id.iv_comment_btn).performClick();
        Intent detail = shadowOf(full).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The comment button passes the video's id, v2, as the vid extra.
        assertEquals("v2", detail.getStringExtra("vid"));

        // A package is installed in the shadow package manager, so that the share path finds the
        // app for the weibo share type.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        shown.itemView.findViewById(R.id.iv_share_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The share sheet sits in the child manager of HomeVideoFullScreenFragment, so that
        // fragment is found first.
        HomeVideoFullScreenFragment page = null;
        for (Fragment fragment : full.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeVideoFullScreenFragment) {
                page = (HomeVideoFullScreenFragment) fragment;
            }
        }
        assertTrue(page.getChildFragmentManager().findFragmentByTag(PageNameUtils.getName(ShareDialogFragment.class))
                instanceof ShareDialogFragment);
        // onShareItemClick is called directly with an entry of type weibo, so no view inside the
        // sheet needs to be found.
        ShareDataInfo weiboEntry = new ShareDataInfo();
        weiboEntry.shareBtnType = "weibo";
        ((ShareDialogFragment.ShareDialogListener) page.getDialogListener()).onShareItemClick(weiboEntry);
        // Once the share report reaches the host, the started intent targets the installed
        // package, and the form's share_id is the video's vid, v2.
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_POST_SHARE_RECALL).isEmpty());
        assertEquals("com.sina.weibo", shadowOf(full).getNextStartedActivity().getPackage());
        assertEquals("v2", api.sentTo(Urls.TC_POST_SHARE_RECALL).get(0).form.get("share_id"));
    }
}
