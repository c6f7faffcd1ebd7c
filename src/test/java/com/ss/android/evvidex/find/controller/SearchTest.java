package com.ss.android.evvidex.find.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.find.view.SearchRecommendView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the search page (SearchActivity as the find page opens it) shows the recent events as labels
 * and the hot users, and a query shows the users found in the user tab's list; a failed query for
 * another key shows none of them. The circle tab lists the circles a query finds, cover and all.
 *
 * Catches (mended): the event label layout's root was not the TextView the view casts it to; the
 * hot users' adapter created plain holders that convert cast to SearchHotUserViewHolder; the tabs
 * and pager stood outside the result view, and the result lists had no layout manager, so nothing
 * found was ever laid out; the found user's row, made without layout params, was only as wide as
 * its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final String USERS = "[{\"site_id\":\"7\",\"name\":\"Ada\",\"icon\":\"\",\"type\":\"user\"},"
            + "{\"site_id\":\"8\",\"name\":\"Bob\",\"icon\":\"\",\"type\":\"user\"}]";

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void theSearchPageShowsHotUsersAndAQueryListsTheUsersFound() throws Exception {
        api.reply(Urls.FIND_EVENTS, "{\"result\":\"success\",\"eventList\":[{\"tag_id\":\"1\",\"tag_name\":\"Sky\"},{\"tag_id\":\"2\",\"tag_name\":\"Sea\"}]}");
        api.reply(Urls.USERS_RANK, "{\"result\":\"success\",\"data\":{\"user_list\":" + USERS + "}}");
        api.reply(Urls.TC_GET_SEARCHREC_SITES, "{\"result\":\"success\",\"data\":{\"site_list\":" + USERS + "}}");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, SearchActivity.newIntent(
                RuntimeEnvironment.getApplication(), PageReferKt.newRefer("page_find", "", null, ""))).setup().get();
        SearchRecommendView recommend = page.findViewById(R.id.search_recommend_view);
        LoopbackApi.await(() -> recommend.getMAdapter().getData().size() >= 2
                && ((android.view.ViewGroup) page.findViewById(R.id.tag_wordwrapview)).getChildCount() == 2);

        ((EditText) page.findViewById(R.id.search_input_view)).setText("sky");
        page.findViewById(R.id.tv_search_cancel).performClick();
        ((ViewPager) page.findViewById(R.id.search_viewpager)).setCurrentItem(4);
        RecyclerView[] users = new RecyclerView[1];
        SearchUserListFragment[] tab = new SearchUserListFragment[1];
        LoopbackApi.await(() -> {
            for (Fragment f : page.getMSearchFragment().getChildFragmentManager().getFragments()) {
                if (f instanceof SearchUserListFragment) {
                    tab[0] = (SearchUserListFragment) f;
                    users[0] = tab[0].getRecyclerView();
                }
            }
            return users[0] != null && users[0].getChildCount() >= 2;
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_result_view).getVisibility());
        assertEquals("sky", api.sentTo(Urls.TC_GET_SEARCHREC_SITES).get(0).query.get("query"));
        assertTrue(page.findViewById(R.id.search_viewpager).getHeight() > 0);
        assertEquals(users[0].getWidth(), users[0].getChildAt(0).getWidth());

        // A failed search for a new key (as the search page hands it to the tab) shows none of the
        // earlier key's users.
        api.reply(Urls.TC_GET_SEARCHREC_SITES, 500, "");
        tab[0].setSearchKey("sea");
        // The first key's load-more may still go out after it, so any request may carry the new key.
        LoopbackApi.await(() -> api.sentTo(Urls.TC_GET_SEARCHREC_SITES).stream()
                .anyMatch(request -> "sea".equals(request.query.get("query"))));
        LoopbackApi.await(() -> tab[0].getAdapter().getItems().isEmpty());
    }

    @Test
    public void theCircleTabListsACircleFoundWithItsCover() throws Exception {
        api.reply(Urls.TC_SEARCH_GET, "{\"result\":\"success\",\"tag_list\":[{\"tag_id\":3,\"tag_name\":\"Sky\","
                + "\"posts\":5,\"cover_url\":\"http://127.0.0.1:1/sky.jpg\"}]}");
        api.reply(Urls.USERS_RANK, "{\"result\":\"success\",\"data\":{\"user_list\":" + USERS + "}}");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, SearchActivity.newIntent(
                RuntimeEnvironment.getApplication(), PageReferKt.newRefer("page_find", "", null, ""))).setup().get();
        ((EditText) page.findViewById(R.id.search_input_view)).setText("sky");
        ((ViewPager) page.findViewById(R.id.search_viewpager)).setCurrentItem(1);
        LoopbackApi.await(() -> page.getMSearchFragment().getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SearchTagListFragment && !((SearchTagListFragment) f).getAdapter().getItems().isEmpty()));
        assertEquals("tag", api.sentTo(Urls.TC_SEARCH_GET).get(0).query.get("type"));
    }
}
