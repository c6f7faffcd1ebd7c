package com.ss.android.evvidex.common.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.base.BaseFragment;
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.util.action.Action1;

/**
 * Logging how long a page was looked at: StayPageLogHelper.stayPage builds the "stay_page" event,
 * and LogFacade.logV3 also posts each event to the app-log monitor host when one is set in the
 * debug settings (the loopback server here). SearchFragmentLogHelper logs the shown search tab's
 * stay when it is deactivated.
 *
 * Rule comments covered:
 * - StayPageLogHelper.stayPage: "Only stays from 2 s to 1 h (3,600,000 ms) are logged; a 1,999 ms
 *   stay is dropped."; "Sent in whole seconds, truncated: 2,999 ms becomes 2."; tag_name, page_id
 *   and content_id only when not empty.
 * - LogFacade.logV3/postLogView: "Posts a copy of the event to the monitor host as one url-encoded
 *   form field named "parameter" holding the JSON text."; category "event_v3" and tag = the event
 *   name are put after the copy.
 */
@RunWith(RobolectricTestRunner.class)
public class StayPageLogHelperTest {

    private LoopbackApi monitor;

    @Before
    public void startMonitor() throws Exception {
        monitor = LoopbackApi.start();
        SharedPrefHelper.getInstance().getSp("debug_settings").edit()
                .putString("applog_monitor_address", System.getProperty("evvidex.host.api")).commit();
    }

    @After
    public void stopMonitor() {
        SharedPrefHelper.getInstance().getSp("debug_settings").edit().clear().commit();
        monitor.stop();
    }

    /** The stay events posted to the monitor; other events the app logs meanwhile go there too. */
    private List<String> stays() {
        List<String> stays = new ArrayList<>();
        for (LoopbackApi.Request request : monitor.sentTo("http://monitor/")) {
            String event = request.form.get("parameter");
            if (event != null && event.contains("\"stay_page\"")) {
                stays.add(event);
            }
        }
        return stays;
    }

    @Test
    public void aStayOfTwoToSixtyMinutesIsLoggedInWholeSeconds() throws Exception {
        long enter = System.currentTimeMillis() - 2999;
        StayPageLogHelper.INSTANCE.stayPage(enter, 1999, "home", "splash", "", "", "");
        StayPageLogHelper.INSTANCE.stayPage(enter, 3_600_001, "home", "splash", "", "", "");
        StayPageLogHelper.INSTANCE.stayPage(enter, 5000, "", "splash", "", "", "");
        StayPageLogHelper.INSTANCE.stayPage(enter, 2999, "home", "splash", "p7", "", "");
        LoopbackApi.await(() -> !stays().isEmpty());
        Thread.sleep(200);

        List<String> stays = stays();
        assertEquals(1, stays.size());
        JSONObject event = new JSONObject(stays.get(0));
        assertEquals("stay_page", event.getString("tag"));
        assertEquals("event_v3", event.getString("category"));
        assertEquals(2, event.getInt("stay_time"));
        assertEquals("home", event.getString("current_page"));
        assertEquals("splash", event.getString("enter_from"));
        assertEquals("p7", event.getString("page_id"));
        assertFalse(event.has("tag_name"));
        assertFalse(event.has("content_id"));
    }

    @Test
    public void deactivatingTheSearchTabsLogsTheShownTabsStay() throws Exception {
        List<Action1<Fragment>> primary = new ArrayList<>();
        SearchFragmentLogHelper helper = new SearchFragmentLogHelper(primary::add);
        BaseFragment tab = new BaseFragment() {
            @Override
            protected int getLayoutResId() {
                return 0;
            }

            @Override
            public String getPageName() {
                return "tab_search_tags";
            }
        };
        helper.active();
        primary.get(0).action(tab);
        helper.setEnterTimestamp(System.currentTimeMillis() - 3000);
        helper.deactive();
        LoopbackApi.await(() -> !stays().isEmpty());
        assertEquals(tab.getPageName(), new JSONObject(stays().get(0)).getString("current_page"));
    }
}
