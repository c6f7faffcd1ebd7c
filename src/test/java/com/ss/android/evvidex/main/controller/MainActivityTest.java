/*
 * Robolectric cases open MainActivity against LoopbackApi, which answers each request with a
 * registered body and records what the screens sent. Each case sets the account through
 * AccountManager, opens the screen with open(), idles the main looper and reads the bottom-tab
 * pages by their switcher tags. setUp stores four home navigation tabs and empty feed replies
 * before any screen opens, so every case starts from the same home pager. AccountManager,
 * AppSettingManager and the default EventBus outlive a case, so each case writes the state it
 * relies on, and tearDown drops the sticky upload event.
 */
package com.ss.android.evvidex.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.account.controller.LoginStartActivity;
import com.ss.android.evvidex.comment.eventbus.PhotoUpLoadProgressEvent;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.app.AppTipInfo;
import com.ss.android.evvidex.common.app.SpipeData;
import com.ss.android.evvidex.common.dialog.controller.OpenRedPacketDialogFragment;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils;
import com.ss.android.evvidex.dynamic.controller.ReviewFragment;
import com.ss.android.evvidex.feed.beat.BeatFilmRecommendFragment;
import com.ss.android.evvidex.feed.controller.FollowFragment;
import com.ss.android.evvidex.feed.controller.RecommendFragment;
import com.ss.android.evvidex.find.controller.FindFragment;
import com.ss.android.evvidex.main.model.HomePagerAdapter;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
import com.ss.android.evvidex.mine.controller.UserPagerFragment;
import com.ss.android.evvidex.video.controller.VideoHomeFragment;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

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
 * Job: the main screen opens on the home tab, whose pages are the stored navigation tabs, and the
 * bottom tabs switch to find, messages and the signed-in user's own page. The home header's search
 * row sits below the status bar, which the main screen lets its pages draw under (mended: it sat
 * half under it). A red packet that the host prompts shows who it is from and opens with 开
 * (mended: it showed the user id as its title and the name on its button).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh LoopbackApi for each case, started in setUp and stopped in tearDown.
     */
    private LoopbackApi api;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        // Runs once for the class, before any LoopbackApi starts, so every Urls constant the
        // screens read leads to the loopback.
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        // Empty feed lists let the recommend and follow pages finish their first loads with
        // nothing to show.
        api.reply(Urls.TC_ACTIVITY_GET_RECOMMEND, "{\"result\":\"success\",\"feedList\":[]}");
        api.reply(Urls.TC_TOPIC_GET_NEW_FEEDS, "{\"result\":\"success\",\"feedList\":[]}");
        NavigateResultModel tabs = new NavigateResultModel();
        tabs.navigateList.add(tab("recommend", "推荐"));
        tabs.navigateList.add(tab("follow", "关注"));
        tabs.navigateList.add(tab("video_recommend", "视频"));
        tabs.navigateList.add(tab("newfilm", "卡点"));
        // Stored before open(), so the home fragment builds its pager from these four tabs in this
        // order; the first case checks names and page classes against that order.
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);
    }

    @After
    public void tearDown() {
        // Removed here so that a case failing before a main screen takes the event leaves nothing
        // for the next case.
        EventBus.getDefault().removeStickyEvent(PhotoUpLoadProgressEvent.class);
        api.stop();
    }

    /**
     * Only type and name are set; the first case shows the type choosing the page class, for
     * example "video_recommend" giving a VideoHomeFragment.
     */
    private static HomeTabModel tab(String type, String name) {
        HomeTabModel tab = new HomeTabModel();
        tab.type = type;
        tab.name = name;
        return tab;
    }

    private static void login(String userId, String token) {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, userId);
        // login("", "") writes empty values, which the mine-tab case treats as signed out.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, token);
    }

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // setup() has already run the lifecycle to resume; idling runs the posted work, such as
        // fragment transactions, so the bottom-tab pages exist before callers look them up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The page of the bottom tab at position, as the tab adapter added it. */
    private static Fragment page(MainActivity main, int position) {
        // For example, position 3 gives "android:switcher:" plus the container id plus ":3", the
        // tag FragmentPagerAdapter gives the page in that slot.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.fragment_container + ":" + position);
    }

    @Test
    public void mainOpensOnHomeWithItsTabsAndSwitchesBottomTabs() {
        login("42", "token");
        // Answers user 42's sites request, which the mine tab's page sends.
        api.reply(String.format(Urls.TC_USER_GET_SITES, "42"), "{\"result\":\"success\",\"site\":{\"name\":\"Ada\"},\"statistics\":{}}");
        MainActivity main = open();

        HomeFragmentNew home = (HomeFragmentNew) page(main, 0);
        // FragmentPagerAdapter marks only its current page as menu-visible, so this tells which
        // bottom page is shown.
        assertTrue(home.isMenuVisible());
        int[] search = new int[2];
        home.getView().findViewById(R.id.home_header_tv_search).getLocationInWindow(search);
        // The y coordinate in the window must be at least the status bar height, meaning the
        // search row starts below the bar.
        assertTrue(search[1] >= ScreenUtil.getStatusBarHeight(main));
        ViewPager pager = home.getView().findViewById(R.id.home_viewpager);
        HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        String[] names = {"推荐", "关注", "视频", "卡点"};
        Class<?>[] pages = {RecommendFragment.class, FollowFragment.class, VideoHomeFragment.class,
                BeatFilmRecommendFragment.class};
        for (int i = 0; i < names.length; i++) {
            home.selectTab(names[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            // Index and name must agree, for example "视频" must select item 2 and that item must be
            // a VideoHomeFragment.
            assertTrue(names[i], pages[i].isInstance(adapter.getFragment(i)));
        }

        Class<?>[] bottom = {FindFragment.class, ReviewFragment.class, UserPagerFragment.class};
        String[] bottomNames = {"find", "message", "mine"};
        for (int i = 0; i < bottom.length; i++) {
            main.selectTab(bottomNames[i]);
            ShadowLooper.idleMainLooper();
            // Position 0 holds home, so bottom tab i is at position i + 1: find at 1, message at
            // 2, mine at 3.
            Fragment shown = page(main, i + 1);
            assertTrue(bottomNames[i], bottom[i].isInstance(shown) && shown.isMenuVisible());
            assertEquals(bottomNames[i], main.getTabName());
        }
        assertFalse(home.isMenuVisible());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openedDuringAnUploadItShowsTheFollowedPosts() throws Exception {
        login("42", "token");
        PhotoUpLoadProgressEvent upload = new PhotoUpLoadProgressEvent();
        upload.state = PhotoUpLoadProgressEvent.STATE_BEGIN_UPLOAD;
        // Left sticky by the create page while no main screen was open (the earlier cases' main
        // screens are still registered and would take a post).
        Field sticky = EventBus.class.getDeclaredField("stickyEvents");
        sticky.setAccessible(true);
        ((Map<Class<?>, Object>) sticky.get(EventBus.getDefault())).put(PhotoUpLoadProgressEvent.class, upload);
        MainActivity main = open();

        HomeFragmentNew home = (HomeFragmentNew) page(main, 0);
        // Item 1 is the second stored tab, the follow page, chosen because an upload had begun.
        assertEquals(1, ((ViewPager) home.getView().findViewById(R.id.home_viewpager)).getCurrentItem());
        // The main screen takes the sticky event away once it has handled it.
        assertNull(EventBus.getDefault().getStickyEvent(PhotoUpLoadProgressEvent.class));
    }

    @Test
    public void withoutLoginTheMineTabOpensLoginAndHomeStays() {
        login("", "");
        MainActivity main = open();

        main.selectTab("mine");
        ShadowLooper.idleMainLooper();

        assertEquals("home", main.getTabName());
        assertTrue(page(main, 0).isMenuVisible());
        // The mine page at position 3 was never created; the screen started the login page
        // instead.
        assertNull(page(main, 3));
        assertEquals(LoginStartActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPromptedRedPacketShowsItsSenderAndOpensWithKai() throws Exception {
        login("42", "token");
        // The packet's title is expected to show this name.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_NAME, "Ada");
        // A returning user: the privacy guide, tag marks and publish tip are behind them.
        SharedPrefTipUtils.INSTANCE.setPersonalInfoProtectGuideHasShow(true);
        AppSettingManager.INSTANCE.modify("app_tag_mark", true);
        AppTipInfo tips = new AppTipInfo();
        tips.showMainPublishTip = false;
        AppSettingManager.INSTANCE.modifyAppTip(tips);
        SpipeData.user_redpacket_state = -1;
        api.reply(Urls.TC_RED_PACKET_TIP, "{\"result\":\"success\",\"prompt\":true}");
        // The amount 1234 is expected to show as "12.34", that is, as hundredths.
        api.reply(Urls.TC_OPEN_RED_PACKET, "{\"result\":\"success\",\"amount\":1234}");
        MainActivity main = open();

        String tag = PageNameUtils.getName(OpenRedPacketDialogFragment.class);
        // The dialog appears only after the tip request is answered, so the case waits for its
        // fragment tag, then idles so the dialog is built.
        LoopbackApi.await(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ShadowLooper.idleMainLooper();
        AlertDialog packet = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals("Ada", ((TextView) packet.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("开", packet.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Opened, the packet shows what it held.
        packet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button changes to 知道了 only after the open request is answered, so the case waits for
        // it.
        LoopbackApi.await(() -> "知道了".contentEquals(packet.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        assertEquals("12.34", ((TextView) packet.findViewById(android.R.id.message)).getText().toString());
    }
}
