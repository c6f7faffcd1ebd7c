/*
 * Exercises WallpaperDisplayActivity against the loopback API, opened either from the home
 * wallpaper tab or directly from createIntent with a post id. setUp scripts two replies: an empty
 * recommend feed, and a permission reply for post 601's image 6010 that asks for following. The
 * reward test scripts its own permission reply for that same URL. Each test builds the activity
 * and waits until the background replies make the follow or reward button visible. It then taps
 * the button and checks the requests the server recorded, the file saved to the album, the started
 * intent or the latest toast.
 */
package com.ss.android.evvidex.wallpaper.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.AppUtils;
import com.bytedance.bdtracker.WallpaperApi;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.ShareDataInfo;
import com.ss.android.evvidex.common.observer.EventObserverUtils;
import com.ss.android.evvidex.main.controller.HomeFragmentNew;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
import com.ss.android.evvidex.reward.controller.RewardActivity;
import com.ss.android.evvidex.wallpaper.view.FeedWallpaperViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Jobs: main's wallpaper tab lists the feed's wallpapers, two to a row under its header; a tapped one opens full screen with its
 * author, and following the author (or a reward, paid first when the author asks for one) downloads
 * the shown image through the API and saves it to the album to set as wallpaper. A wallpaper link (WallpaperDisplayActivity.createIntent with an
 * id, as BridgeUtil builds it) loads the post by its id. Its share button opens the share sheet, and
 * the picked platform gets the wallpaper's post.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDisplayActivityTest {

    /**
     * Download URL for post 601's image 6010 in the follow mode. It is built with the same
     * WallpaperApi helper, so it matches the request the first test waits for.
     */
    private static final String DOWNLOAD = WallpaperApi.buildDownloadUrl("601", "6010", "follow");

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"feedList\":[]}");
        // Image 6010 is the img_id that post(601) produces, so this is the reply for the shown
        // image.
        api.reply(String.format(Urls.POSTS_IMAGES_WALLPAPER, "601", "6010"),
                "{\"result\":\"success\",\"author_require_following\":true}");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Post JSON whose site has id 5 and name Ann, with one image whose img_id is the id plus a
     * trailing 0. For example, post(601) gives image 6010, which matches the URLs scripted in
     * setUp.
     */
    private static String post(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"sea\",\"site\":{\"site_id\":\"5\",\"name\":\"Ann\",\"icon\":\"http://127.0.0.1:9/a.jpg\"},"
                + "\"images\":[{\"img_id\":" + id + "0,\"user_id\":5,\"width\":600,\"height\":800}]}";
    }

    /**
     * Builds a home tab; selectTab later finds it by its name.
     */
    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    @Test
    public void theTabListsWallpapersAndFollowingDownloadsTheShownOne() throws Exception {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("wallpaper", "壁纸"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);
        // Two posts on the first page, with before_timestamp 88; the request for the next page
        // must send that value back.
        api.reply(Urls.WALLPAPER_GET_WALLPAPER_LIST, "{\"result\":\"success\",\"tos_name\":\"wall\",\"before_timestamp\":88,\"feedList\":["
                + "{\"type\":\"post\",\"entry\":" + post(601) + "},{\"type\":\"post\",\"entry\":" + post(602) + "}]}");
        // The download answers plain text bytes, and the saved album file comes from them.
        api.reply(DOWNLOAD, "image");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragmentNew home = (HomeFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":0");
        // Selecting the tab starts the list request, which is awaited before the fragment's list
        // is looked up.
        home.selectTab("壁纸");
        LoopbackApi.await(() -> !api.sentTo(Urls.WALLPAPER_GET_WALLPAPER_LIST).isEmpty());
        RecyclerView[] list = new RecyclerView[1];
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof FeedWallpaperFragment) {
                list[0] = page.getView().findViewById(R.id.feed_recyclerview);
            }
        }
        // More than two children means the header and both wallpaper cells have been laid out.
        LoopbackApi.await(() -> list[0].getChildCount() > 2);
        View first = null;
        View second = null;
        // Walking from the last child to the first leaves first as the lowest-index wallpaper cell
        // and second as the next one.
        for (int i = list[0].getChildCount() - 1; i >= 0; i--) {
            if (list[0].getChildViewHolder(list[0].getChildAt(i)) instanceof FeedWallpaperViewHolder) {
                second = first;
                first = list[0].getChildAt(i);
            }
        }
        // The header takes a whole row of the grid, so the two wallpapers share the row below it.
        assertEquals(first.getTop(), second.getTop());
        // Tapping the first wallpaper makes MainActivity start WallpaperDisplayActivity, whose
        // intent is taken up just below.
        first.performClick();

        WallpaperDisplayActivity display = Robolectric.buildActivity(WallpaperDisplayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View follow = display.findViewById(R.id.follow_btn);
        // The follow button shows once the post and permission replies come back, so the test
        // waits for it before reading the name or clicking.
        LoopbackApi.await(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("Ann", ((TextView) display.findViewById(R.id.user_name)).getText().toString());
        follow.performClick();
        LoopbackApi.await(() -> !api.sentTo(DOWNLOAD).isEmpty());
        // Following sent exactly one follow request, for site 5.
        assertEquals(1, api.sentTo(String.format(Urls.TC_USER_UPDATE_FOLLOWING, "5")).size());
        // The follow path downloads with type 0; the reward path uses type 1.
        assertEquals("0", api.sentTo(DOWNLOAD).get(0).query.get("type"));
        File album = new File(AppUtils.getImageSaveDirPath(true));
        // The album directory must end up holding exactly one file, the saved image; the wait
        // covers the write finishing off the main thread.
        LoopbackApi.await(() -> album.list() != null && album.list().length == 1);
        assertEquals("壁纸已成功保存到本地相册", ShadowToast.getTextOfLatestToast());

        // Scrolled to its end, the list asks for the next page, after the first page's timestamp.
        list[0].scrollToPosition(list[0].getAdapter().getItemCount() - 1);
        // Scrolling to the last item triggers a second list request.
        LoopbackApi.await(() -> api.sentTo(Urls.WALLPAPER_GET_WALLPAPER_LIST).size() > 1);
        // The second request asks for page 2 and carries the before_timestamp 88 that the first
        // page returned.
        assertEquals("2", api.sentTo(Urls.WALLPAPER_GET_WALLPAPER_LIST).get(1).query.get("page"));
        assertEquals("88", api.sentTo(Urls.WALLPAPER_GET_WALLPAPER_LIST).get(1).query.get("before_timestamp"));
    }

    @Test
    public void aRewardAskedForIsPaidFirstThenTheImageDownloads() throws Exception {
        // A link loads the post by its id through TC_USER_GET_POST, so post 601 is scripted there.
        api.reply(String.format(Urls.TC_USER_GET_POST, "601"), "{\"result\":\"success\",\"post\":" + post(601) + "}");
        // Replaces setUp's permission reply: this author asks for a reward instead of a follow.
        api.reply(String.format(Urls.POSTS_IMAGES_WALLPAPER, "601", "6010"),
                "{\"result\":\"success\",\"author_require_reward\":true}");
        // Reward-mode download URL; the host must not see a request to it until the reward is
        // paid.
        String download = WallpaperApi.buildDownloadUrl("601", "6010", "reward");

        WallpaperDisplayActivity display = Robolectric.buildActivity(WallpaperDisplayActivity.class,
                WallpaperDisplayActivity.createIntent("page_web", "601", null)).setup().get();
        View reward = display.findViewById(R.id.reward_btn);
        LoopbackApi.await(() -> reward.getVisibility() == View.VISIBLE);
        reward.performClick();
        // Tapping reward starts RewardActivity, and the download is still unrequested at that
        // point.
        Intent pay = shadowOf(display).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(api.sentTo(download).isEmpty());

        // Sends the reward-success event for post 601. The page then downloads with type 1 and
        // changes the reward button's label.
        EventObserverUtils.notifyRewardSuccess("601");
        LoopbackApi.await(() -> !api.sentTo(download).isEmpty());
        assertEquals("1", api.sentTo(download).get(0).query.get("type"));
        assertEquals("已打赏，立即下载", ((TextView) reward).getText().toString());
    }

    @Test
    public void theShownWallpaperIsSharedToThePickedPlatform() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_POST, "601"), "{\"result\":\"success\",\"post\":" + post(601) + "}");
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // An installed package for the weibo share type, so the share can start an intent aimed at
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);

        WallpaperDisplayActivity display = Robolectric.buildActivity(WallpaperDisplayActivity.class,
                WallpaperDisplayActivity.createIntent("page_web", "601", null)).setup().get();
        LoopbackApi.await(() -> display.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE);
        display.findViewById(R.id.share_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Here the share sheet is added to the activity's own fragment manager, whereas on the
        // video page it sits under a fragment.
        assertTrue(display.getSupportFragmentManager().findFragmentByTag(PageNameUtils.getName(ShareDialogFragment.class))
                instanceof ShareDialogFragment);
        // An entry of type weibo, passed to the listener that the activity's dialog factory holds.
        ShareDataInfo entry = new ShareDataInfo();
        entry.shareBtnType = "weibo";
        ((ShareDialogFragment.ShareDialogListener) display.mDialogFactory.mListenerHolder.getDialogListener()).onShareItemClick(entry);
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_POST_SHARE_RECALL).isEmpty());
        assertEquals("com.sina.weibo", shadowOf(display).getNextStartedActivity().getPackage());
        // The share report names post 601 as share_id, and photo as content_type.
        assertEquals("601", api.sentTo(Urls.TC_POST_SHARE_RECALL).get(0).form.get("share_id"));
        assertEquals("photo", api.sentTo(Urls.TC_POST_SHARE_RECALL).get(0).form.get("content_type"));
    }

    @Test
    public void aLinkLoadsThePostByIdAndAnUnknownOneCloses() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_POST, "601"), "{\"result\":\"success\",\"post\":" + post(601) + "}");
        // Post 404 answers with status 404 and result fail.
        api.reply(String.format(Urls.TC_USER_GET_POST, "404"), 404, "{\"result\":\"fail\"}");

        WallpaperDisplayActivity display = Robolectric.buildActivity(WallpaperDisplayActivity.class,
                WallpaperDisplayActivity.createIntent("page_web", "601", null)).setup().get();
        View follow = display.findViewById(R.id.follow_btn);
        LoopbackApi.await(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("Ann", ((TextView) display.findViewById(R.id.user_name)).getText().toString());
        // A post that loads keeps the activity open.
        assertTrue(!display.isFinishing());

        WallpaperDisplayActivity unknown = Robolectric.buildActivity(WallpaperDisplayActivity.class,
                WallpaperDisplayActivity.createIntent("page_web", "404", null)).setup().get();
        // The failed load for post 404 makes the page finish itself.
        LoopbackApi.await(unknown::isFinishing);
    }
}
