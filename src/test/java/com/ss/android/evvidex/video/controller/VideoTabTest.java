package com.ss.android.evvidex.video.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.detail.controller.VideoListFullScreenActivity;
import com.ss.android.evvidex.main.controller.HomeFragmentNew;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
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

/**
 * Job: main's video tab lists its category's videos; a tapped video opens full screen
 * (VideoListFullScreenActivity) at that video, its player and info showing.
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

    private static String video(int i) {
        return "{\"type\":\"video\",\"entry\":{\"vid\":\"v" + i + "\",\"title\":\"video " + i + "\","
                + "\"video_width\":\"720\",\"video_height\":\"1280\",\"category\":[\"trip\"],"
                + "\"author\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"http://127.0.0.1:9/a.jpg\"}}}";
    }

    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    @Test
    public void theTabListsVideosAndATappedOneShowsFullScreen() throws Exception {
        String category = Urls.TC_GET_VIDEO_RECOMMEND_LIST;
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"feedList\":[]}");
        api.reply(Urls.TC_GET_VIDEO_NAVIGATE_LIST, "{\"result\":\"success\",\"data\":[{\"type\":\"video\","
                + "\"name\":\"trip\",\"entry\":{\"url\":\"" + category + "\",\"category\":\"trip\"}}]}");
        api.reply(category, "{\"result\":\"success\",\"more\":false,\"feedList\":[" + video(1) + "," + video(2) + "]}");
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("video_recommend", "视频"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragmentNew home = (HomeFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":0");
        home.selectTab("视频");
        RecyclerView[] list = new RecyclerView[1];
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof VideoHomeFragment) {
                list[0] = page.getView().findViewById(R.id.feed_recyclerview);
            }
        }
        FeedVideoRcmdViewHolder[] second = new FeedVideoRcmdViewHolder[1];
        LoopbackApi.await(() -> {
            for (int i = 0; i < list[0].getChildCount(); i++) {
                RecyclerView.ViewHolder row = list[0].getChildViewHolder(list[0].getChildAt(i));
                if (row instanceof FeedVideoRcmdViewHolder && ((FeedVideoRcmdViewHolder) row).getItemPosition() == 1) {
                    second[0] = (FeedVideoRcmdViewHolder) row;
                }
            }
            return second[0] != null;
        });
        second[0].itemView.findViewById(R.id.video_info_view).performClick();

        VideoListFullScreenActivity full = Robolectric.buildActivity(VideoListFullScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView pages = full.findViewById(R.id.video_full_screen_recyclerview);
        HomeVideoViewHolder shown = (HomeVideoViewHolder) pages.getChildViewHolder(pages.getChildAt(0));
        assertEquals(pages.getHeight(), shown.itemView.getHeight());
        assertEquals("video 2", ((TextView) shown.itemView.findViewById(R.id.tv_excerpt)).getText().toString());
        assertEquals("@ Ann", ((TextView) shown.itemView.findViewById(R.id.tv_username)).getText().toString());
        View play = shown.videoPlayView.findViewById(R.id.btn_play_video);
        assertTrue(play.isShown() && play.getWidth() > 0);
    }
}
