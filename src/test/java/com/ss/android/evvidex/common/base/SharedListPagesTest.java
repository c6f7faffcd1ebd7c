/*
 * The tests point the app's request URLs at the loopback server once per class, then start a fresh
 * server before each test and stop it after. Each server-backed test queues a canned reply for the
 * endpoint a page calls, builds the page with Robolectric and polls until its list holds rows.
 * assertBelowItsBar checks that a list sits under its title bar, and shown finds a load-state
 * view's visible text. The comment test needs no server: it feeds two comments straight into the
 * detail adapter inside a host activity and drains the main looper before checking the rows.
 */
package com.ss.android.evvidex.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.dialog.controller.DialogHost;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.view.loading.LoadStateManager;
import com.ss.android.evvidex.detail.controller.EventPageActivity;
import com.ss.android.evvidex.detail.model.BlogDetailPictureAdapter;
import com.ss.android.evvidex.detail.model.CommentModel;
import com.ss.android.evvidex.detail.view.CommentItemViewHolder;
import com.ss.android.evvidex.find.controller.PhotographyContestActivity;
import com.ss.android.evvidex.setting.controller.HotUsersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs: the shared list pages show their rows under their title bar and take a tap: the
 * photography contests (a BaseRecyclerListFragment under a SimpleNavigationView, opened as
 * FindFragment opens it), the hot photographers (common_layout_list) and a post's comment rows
 * (CommentItemViewHolder in the picture detail's adapter). A failed contest answer shows the list's
 * load state instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedListPagesTest {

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

    private static PhotographyContestActivity openContests() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographyContestActivity.class);
        intent.putExtra("referer", "page_find");
        // setup() takes the activity through create, start and resume, which is where its first
        // load request is expected to go out.
        return Robolectric.buildActivity(PhotographyContestActivity.class, intent).setup().get();
    }

    private static void assertBelowItsBar(View bar, View list) {
        float density = bar.getResources().getDisplayMetrics().density;
        // The bar must be exactly 48 dp, rounded to whole pixels at the current density: 48 px at
        // density 1.0, 132 px at density 2.75.
        assertEquals(Math.round(48 * density), bar.getHeight());
        int[] barAt = new int[2];
        int[] listAt = new int[2];
        bar.getLocationInWindow(barAt);
        list.getLocationInWindow(listAt);
        // Only the y values at index 1 are compared: the list's top must be at or below the bar's
        // bottom, and a list of zero height fails even when it is placed correctly.
        assertTrue(listAt[1] >= barAt[1] + bar.getHeight() && list.getHeight() > 0);
    }

    @Test
    public void theContestsShowTheirCardsUnderTheTitleBarAndATapOpensTheEvent() throws Exception {
        // Only the first contest carries image_count, and "more" is false, so a single page of two
        // cards is expected.
        api.reply(Urls.FIND_EVENTS, "{\"result\":\"success\",\"more\":false,\"eventList\":["
                + "{\"tag_id\":\"7\",\"title\":\"Sky\",\"event_type\":\"competition\",\"image_count\":120},"
                + "{\"tag_id\":\"8\",\"title\":\"Sea\",\"event_type\":\"competition\"}]}");
        PhotographyContestActivity page = openContests();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Rows appear only after the reply has been parsed and bound, so the test polls instead of
        // asserting at once.
        LoopbackApi.await(() -> list.getChildCount() >= 2);
        assertBelowItsBar(page.findViewById(R.id.simple_navigation_view), list);
        assertEquals("Sky", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The card shows image_count 120 followed by the page's fixed suffix.
        assertEquals("120件作品", ((TextView) list.getChildAt(0).findViewById(R.id.tv_posts)).getText().toString());

        list.getChildAt(0).findViewById(R.id.rl_feed_event_item_view).performClick();
        // Robolectric records the started intent instead of launching the activity, so the next
        // started activity is read from the page's shadow.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(EventPageActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aFailedContestAnswerShowsTheLoadState() throws Exception {
        // A 500 status with an empty body leaves the list with a single row, the load-state view.
        api.reply(Urls.FIND_EVENTS, 500, "");
        PhotographyContestActivity page = openContests();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Both conditions are polled together so the wait does not end on the state row before its
        // text is shown.
        LoopbackApi.await(() -> list.getChildCount() == 1 && shown(list.getChildAt(0)) != null);
        assertEquals(LoadStateManager.TEXT_NO_CONTENT, shown(list.getChildAt(0)));
    }

    /** The message a load state view shows, or null. */
    private static String shown(View view) {
        // The search is depth-first: a visible TextView with text wins, and otherwise children are
        // searched in order and the first hit is returned.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = shown(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void theHotPhotographersListTheirRowsUnderTheTitleBar() throws Exception {
        api.reply(Urls.TC_GET_HOT_USER, "{\"result\":\"success\",\"author_list\":["
                + "{\"site_id\":\"5\",\"name\":\"Ann\",\"images\":[]},{\"site_id\":\"6\",\"name\":\"Bob\",\"images\":[]}]}");
        IntentUtils.startHotUsersActivity(RuntimeEnvironment.getApplication(), "7", "page_find");
        // The app's own helper builds the intent and Robolectric records it on the application, so
        // the page is opened with the helper's extras, "7" and "page_find".
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HotUsersActivity page = Robolectric.buildActivity(HotUsersActivity.class, intent).setup().get();
        ListView list = page.findViewById(android.R.id.list);
        // getCount counts adapter items and getChildCount counts laid-out rows; both must reach
        // two before the checks run.
        LoopbackApi.await(() -> list.getCount() >= 2 && list.getChildCount() >= 2);
        // The first request's hot_day query parameter must carry the "7" that was passed to the
        // helper.
        assertEquals("7", api.sentTo(Urls.TC_GET_HOT_USER).get(0).query.get("hot_day"));
        // The title view's parent is used as the bar.
        assertBelowItsBar((View) page.findViewById(R.id.page_title).getParent(), list);
    }

    @Test
    public void commentRowsShowAndTakeATapOnTheAvatar() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        BlogDetailPictureAdapter adapter = new BlogDetailPictureAdapter(host);
        adapter.setPostCard(new PostCard());
        List<String> tapped = new ArrayList<>();
        adapter.setUserClickAction((user, holder) -> tapped.add(user.name));
        List<CommentModel> comments = new ArrayList<>();
        for (String name : new String[]{"Bob", "Cy"}) {
            CommentModel comment = new CommentModel();
            comment.content = "Nice, " + name;
            comment.author = new com.ss.android.evvidex.common.model.UserModel();
            comment.author.name = name;
            comments.add(comment);
        }
        adapter.setItems(comments);
        list.setAdapter(adapter);
        // Drains pending main-thread work so the RecyclerView lays out and binds both rows before
        // they are counted.
        ShadowLooper.idleMainLooper();

        assertEquals(2, list.getChildCount());
        // The second child is Cy's row, because rows follow the order given to setItems.
        View row = list.getChildAt(1);
        assertEquals(R.id.comment_item_layout, row.getId());
        assertEquals("Nice, Cy", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        row.findViewById(R.id.iv_avatar).performClick();
        // Exactly one tap is recorded, and it carries the author name of the row whose avatar was
        // clicked.
        assertEquals(List.of("Cy"), tapped);
    }
}
