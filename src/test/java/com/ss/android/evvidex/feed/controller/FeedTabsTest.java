package com.ss.android.evvidex.feed.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder;
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder;
import com.ss.android.evvidex.main.controller.HomeFragmentNew;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomePagerAdapter;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs: the home page's recommend tab shows the host's posts and loads the next page when its end
 * comes into view; the follow tab shows the followed users' posts and asks for no further page
 * once the host says there is no more.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabsTest {

    static final String POSTS = "[{\"type\":\"post\",\"entry\":{\"post_id\":11,\"type\":\"multi-photo\",\"title\":\"Pier\","
            + "\"excerpt\":\"\",\"content\":\"Evening\",\"favorites\":3,\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600}],"
            + "\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}},"
            + "{\"type\":\"post\",\"entry\":{\"post_id\":12,\"type\":\"text\",\"title\":\"On light\",\"excerpt\":\"A note\",\"images\":[],"
            + "\"site\":{\"site_id\":6,\"name\":\"Bo\",\"icon\":\"\"}}}]";

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"more\":true,\"feedList\":" + POSTS + "}");
        api.reply(Urls.TC_ACTIVITY_GET_FOLLOWLIST, "{\"result\":\"success\",\"more\":false,\"activity_list\":" + POSTS + "}");
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("follow", "关注"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    /** The list of the home tab at position, once the main screen has opened on home. */
    private RecyclerView list(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragmentNew home = (HomeFragmentNew) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":0");
        home.selectTab(position == 0 ? "推荐" : "关注");
        ShadowLooper.idleMainLooper();
        HomePagerAdapter pages = (HomePagerAdapter) ((androidx.viewpager.widget.ViewPager)
                home.getView().findViewById(R.id.home_viewpager)).getAdapter();
        RecyclerView list = pages.getFragment(position).getView().findViewById(R.id.feed_recyclerview);
        LoopbackApi.await(() -> list.getAdapter().getItemCount() >= 3);
        return list;
    }

    @Test
    public void recommendShowsThePostsAndLoadsTheNextPageAtItsEnd() throws Exception {
        RecyclerView list = list(0);
        // Row 0 is the spacer under the home header, then the two posts and the load-more row.
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof FeedPicPostViewHolder);

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        LoopbackApi.await(() -> list.getAdapter().getItemCount() >= 6);
        assertEquals("loadmore", api.sentTo(Urls.TC_ACTIVITY_GET_RECOMMEND).get(1).query.get("type"));
    }

    @Test
    public void followStopsAskingOnceTheHostHasNoMore() throws Exception {
        RecyclerView list = list(1);
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 3000);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(list.findViewHolderForAdapterPosition(2) instanceof FeedTextPostViewHolder);
        assertEquals(1, api.sentTo(Urls.TC_ACTIVITY_GET_FOLLOWLIST).size());
    }
}
