/*
 * Checks the notification list screen under Robolectric against a LoopbackApi host started and
 * stopped around each test. One test answers with two notifications and checks the list's row
 * count and the paging query of the first request. The other answers with HTTP 500 and waits for
 * the loading view to be hidden.
 */
package com.ss.android.evvidex.dynamic.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.http.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Job: the notification screen loads the newest page of notifications into its list, and a failed
 * first load does not leave it on the loading view.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyListActivityTest {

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
    public void theFirstPageOfNotificationsFillsTheList() throws Exception {
        // Two empty notification objects are enough, since only the number of rows is checked.
        api.reply(Urls.TC_USER_GET_NOTIFY_LIST,
                "{\"result\":\"success\",\"before_timestamp\":\"100\",\"notificationList\":[{},{}]}");

        NotifyListActivity activity = Robolectric.buildActivity(NotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifyListActivity.class)).setup().get();
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns it so its
        // adapter can be counted.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.notify_listview)).getRefreshableView();
        // The two notifications and the footer row.
        LoopbackApi.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // The first load asks for page 1 with an empty before_timestamp, because no earlier answer
        // has supplied one.
        Map<String, String> query = api.sentTo(Urls.TC_USER_GET_NOTIFY_LIST).get(0).query;
        assertEquals("1", query.get("page"));
        assertEquals("", query.get("before_timestamp"));
    }

    @Test
    public void aFailedFirstLoadTakesTheLoadingViewAway() throws Exception {
        // Status 500 with an empty body makes the first load fail.
        api.reply(Urls.TC_USER_GET_NOTIFY_LIST, 500, "");

        NotifyListActivity activity = Robolectric.buildActivity(NotifyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifyListActivity.class)).setup().get();
        // The view is looked up once, and the wait then reads its visibility until it is GONE.
        View loading = activity.findViewById(R.id.loading_view);
        LoopbackApi.await(() -> loading.getVisibility() == View.GONE);
    }
}
