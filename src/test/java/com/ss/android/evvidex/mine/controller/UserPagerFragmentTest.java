package com.ss.android.evvidex.mine.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import android.content.Intent;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.setting.controller.UserPagerActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
 * Jobs: a signed-in user opens their own page (UserPagerActivity with their user id) and the
 * fragment builds its header, title bar and count tabs from fragment_user_pager and
 * tab_user_pager_count_view without a crash, then shows the name the sites request answers above
 * the works, the first work at the start of a grid row; on another user's page the follow button
 * follows them and offers recommended users on cards that show their avatars and work pictures;
 * an empty circle tab shows its button to the find page beside its empty note; on the main
 * screen's mine tab, my page shows the default cover until I set one, and a tap on the cover offers
 * 设置封面, which lists my earlier posts to choose from.
 * Catches a raw JsonResponseHandler (mended): without its result type the answer's parse threw on
 * the HTTP thread; and (mended) a flat page layout that gave the name and the works no room, a
 * popup layout whose root was not the RelativeLayout the popup places its card in, a user card
 * layout a few pixels wide, and a grid header that took only one cell (the list adapter's
 * stand-in gave header rows no full span), and the circle tab's button looked up in a list header
 * that an empty list does not show; (mended) the default cover's drawable id was no drawable, the
 * cover's pictures took the tap that the cover's listener waits for, and the earlier posts' first
 * page was asked for twice and listed twice; (mended) a sites answer without its statistics
 * block crashed the page on the counts it does not hold, and an earlier post with an empty picture
 * list crashed the chooser's row.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagerFragmentTest {

    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void aSignedInUserOpensTheirPageAndItShowsItsLayout() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\"},\"statistics\":{}}");
        api.reply(String.format(Urls.TC_USER_GET_USER_WORKS, "42"), "{\"result\":\"success\",\"feedList\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":11,\"images\":[]}},{\"type\":\"post\",\"entry\":{\"post_id\":12,\"images\":[]}}]}");
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), "42", "page_mine", "");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        UserPagerFragment user = (UserPagerFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_user_pager_container);
        assertNotNull(user.getView());
        assertNotNull(user.getView().findViewById(R.id.header_view_pager));
        assertNotNull(user.getView().findViewById(R.id.pagertabs));
        TextView name = user.getView().findViewById(R.id.user_name);
        LoopbackApi.await(() -> "Ada".contentEquals(name.getText()));
        assertTrue(name.getHeight() > 0);
        assertTrue(user.getView().findViewById(R.id.view_pager).getHeight() > 0);
        RecyclerView works = user.getView().findViewById(R.id.user_blogs_recycler_view);
        LoopbackApi.await(() -> works.getChildCount() >= 3);
        assertEquals(0, ((GridLayoutManager.LayoutParams) works.getChildAt(1).getLayoutParams()).getSpanIndex());
    }

    @Test
    public void followingAnotherUserSendsTheFollowAndOffersRecommendedUsers() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "7"), "{\"result\":\"success\",\"site\":{\"name\":\"Bob\"},\"statistics\":{}}");
        api.reply(String.format(Urls.SITE_RECOMMEND, "7"), "{\"result\":\"success\",\"sites\":["
                + "{\"site_id\":\"8\",\"name\":\"Cy\",\"icon\":\"\",\"images\":[]},{\"site_id\":\"9\",\"name\":\"Di\",\"icon\":\"\",\"images\":[]}]}");
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), "7", "page_post", "");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.user_name);
        LoopbackApi.await(() -> "Bob".contentEquals(name.getText()));

        CheckBox follow = page.findViewById(R.id.checkbox_love);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        String following = String.format(Urls.TC_USER_UPDATE_FOLLOWING, "7");
        LoopbackApi.await(() -> api.sentTo(following).size() == 1 && api.sentTo(String.format(Urls.SITE_RECOMMEND, "7")).size() == 1);
        assertEquals("PUT", api.sentTo(following).get(0).method);
        assertTrue(follow.isChecked());
        Fragment user = page.getSupportFragmentManager().findFragmentById(R.id.fragment_user_pager_container);
        Fragment popup = user.getChildFragmentManager().findFragmentByTag(UserRecommendDialogFragment.class.getSimpleName());
        TextView reason = popup.getView().findViewById(R.id.reason);
        assertEquals(page.getString(R.string.possible_interest_persons), reason.getText().toString());
        RecyclerView cards = popup.getView().findViewById(R.id.recycler_view);
        LoopbackApi.await(() -> cards.getChildCount() >= 2);
        View card = cards.getChildAt(0);
        assertEquals("Cy", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        assertTrue(card.findViewById(R.id.avatar_small).getHeight() > 0 && card.findViewById(R.id.iv_user_work_pic).getHeight() > 0);
    }

    @Test
    public void aSiteAnswerWithoutStatisticsStillShowsTheUser() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "7"), "{\"result\":\"success\",\"site\":{\"name\":\"Bob\"}}");
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), "7", "page_post", "");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.user_name);
        LoopbackApi.await(() -> "Bob".contentEquals(name.getText()));
        ShadowLooper.idleMainLooper();
        assertTrue(name.isShown());
    }

    @Test
    public void anEmptyCircleTabOffersTheFindPage() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\"},\"statistics\":{}}");
        api.reply(String.format(Urls.TC_USER_GET_CIRCLE_LISTS, "42"), "{\"result\":\"success\",\"topics\":[]}");
        Intent intent = UserPagerActivity.newIntent(RuntimeEnvironment.getApplication(), "42", "page_mine", "");
        UserPagerActivity page = Robolectric.buildActivity(UserPagerActivity.class, intent).setup().get();
        ((ViewPager) page.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        View go = page.findViewById(R.id.no_content_btn);
        LoopbackApi.await(() -> go.isShown());
        assertTrue(go.getHeight() > 0);
        go.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingMyCoverOffersToSetItFromMyEarlierPostsListedOnce() throws Exception {
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\"},\"statistics\":{}}");
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"feedList\":[]}");
        api.reply(Urls.TC_HISTORY_PIC_POST, "{\"result\":\"success\",\"post_list\":["
                + "{\"post_id\":3,\"title\":\"one\",\"images\":[{\"img_id\":5,\"width\":100,\"height\":80}]},"
                + "{\"post_id\":4,\"title\":\"two\",\"images\":[{\"img_id\":6,\"width\":100,\"height\":80}]}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.selectTab("mine");
        ShadowLooper.idleMainLooper();
        View cover = main.findViewById(R.id.fl_blank_view);
        LoopbackApi.await(() -> cover.isShown() && cover.getHeight() > 0);
        // The page opens on the name, the cover above it: pulled down, with no cover of my own
        // yet, the default one shows.
        main.findViewById(R.id.header_view_pager).scrollTo(0, 0);
        ShadowLooper.idleMainLooper();
        ViewPager covers = main.findViewById(R.id.user_pager_cycle_viewpager);
        assertEquals(cover.getHeight(), covers.getHeight());
        assertNotNull(covers.getChildAt(0).getBackground());

        int[] at = new int[2];
        cover.getLocationInWindow(at);
        float x = at[0] + cover.getWidth() / 2f, y = at[1] + cover.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        UserPagerFragment mine = (UserPagerFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":3");
        Dialog menu = ((DialogFragment) mine.getChildFragmentManager()
                .findFragmentByTag(PageNameUtils.getName(CustomListDialogFragment.class))).getDialog();
        RecyclerView items = (RecyclerView) ((ViewGroup) menu.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("设置封面", ((TextView) items.getChildAt(0).findViewById(R.id.dialog_list_item_tv_content)).getText().toString());
        items.getChildAt(0).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        UserHistoryWorksActivity history = Robolectric.buildActivity(UserHistoryWorksActivity.class, chooser).setup().get();
        RecyclerView posts = history.findViewById(R.id.common_recyclerview);
        LoopbackApi.await(() -> posts.getAdapter().getItemCount() >= 3);
        // The first page is asked for once (the stand-in answers every page with the same posts).
        List<LoopbackApi.Request> pages = api.sentTo(Urls.TC_HISTORY_PIC_POST);
        String first = pages.get(0).query.get("page");
        assertEquals(1, pages.stream().filter(r -> first.equals(r.query.get("page"))).count());
    }

    @Test
    public void anEarlierPostWithoutPicturesIsListedToChooseFrom() throws Exception {
        api.reply(Urls.TC_HISTORY_PIC_POST, "{\"result\":\"success\",\"post_list\":[{\"post_id\":3,\"title\":\"one\",\"images\":[]}]}");
        UserHistoryWorksActivity history = Robolectric.buildActivity(UserHistoryWorksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHistoryWorksActivity.class)).setup().get();
        RecyclerView posts = history.findViewById(R.id.common_recyclerview);
        LoopbackApi.await(() -> posts.getChildCount() >= 2);
    }
}
