/*
 * Robolectric cases open FollowListActivity for user 42 with the extras "id" and "type", answer
 * its following request through LoopbackApi, and wait until the ListView holds one row per
 * returned user. The first case then clicks the first row's CheckBox twice and checks the method
 * of each follow request and the box's state. The second case checks that a user with no "icon"
 * field still gets a row.
 */
package com.ss.android.evvidex.mine.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the list of the people a user follows (FollowListActivity, with the extras that
 * IntentUtils.startFollowListActivity puts) lists them, and each row's button follows and unfollows.
 *
 * Catches (mended): the row layout's avatar was a plain ImageView where FollowerListAdapter binds
 * an AvatarImageView, so the list crashed as its first row was made; and a user with no icon
 * crashed SiteEntity.getIcon as the row was bound.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListTest {

    /**
     * A fresh LoopbackApi for each case, started in setUp and stopped in tearDown.
     */
    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        // Runs once for the class, before any LoopbackApi starts, so the page's requests reach the
        // loopback.
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        // Signs in as user 42, the same id the intents pass and the reply URLs are formatted with.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void theFollowingListShowsItsUsersAndARowFollowsAndUnfollows() throws Exception {
        // Two users with empty icons: Bob with site id 7 and Cy with site id 8.
        api.reply(String.format(Urls.TC_USER_GET_FOLLOWING, "42"), "{\"result\":\"success\",\"sites\":["
                + "{\"site_id\":\"7\",\"name\":\"Bob\",\"icon\":\"\"},{\"site_id\":\"8\",\"name\":\"Cy\",\"icon\":\"\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                .putExtra("id", "42").putExtra("type", 2);
        FollowListActivity page = Robolectric.buildActivity(FollowListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.follow_listview)).getRefreshableView();
        // getChildCount counts footer rows too, so two users give 2 plus the footer count.
        LoopbackApi.await(() -> list.getChildCount() == 2 + list.getFooterViewsCount());

        CheckBox follow = list.getChildAt(0).findViewById(R.id.follow_set);
        // Bob's site id 7 gives the follow URL the first row's CheckBox must call.
        String bob = String.format(Urls.TC_USER_UPDATE_FOLLOWING, "7");
        follow.performClick();
        // The request goes out off the main thread, so the case waits for the count before reading
        // the box.
        LoopbackApi.await(() -> api.sentTo(bob).size() == 1);
        assertTrue(follow.isChecked());
        follow.performClick();
        LoopbackApi.await(() -> api.sentTo(bob).size() == 2);
        // First click follows with PUT; second click unfollows with DELETE, and the box follows
        // each answer.
        assertEquals("PUT", api.sentTo(bob).get(0).method);
        assertEquals("DELETE", api.sentTo(bob).get(1).method);
        assertFalse(follow.isChecked());
    }

    @Test
    public void aUserWithNoIconIsListed() throws Exception {
        // Bob's entry has no "icon" key at all, unlike the empty string in the first case.
        api.reply(String.format(Urls.TC_USER_GET_FOLLOWING, "42"),
                "{\"result\":\"success\",\"sites\":[{\"site_id\":\"7\",\"name\":\"Bob\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                .putExtra("id", "42").putExtra("type", 2);
        FollowListActivity page = Robolectric.buildActivity(FollowListActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.follow_listview)).getRefreshableView();
        // One user, so one row plus the footer count.
        LoopbackApi.await(() -> list.getChildCount() == 1 + list.getFooterViewsCount());
    }
}
