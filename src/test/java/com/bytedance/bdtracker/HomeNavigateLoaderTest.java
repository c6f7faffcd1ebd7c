package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the home page's tabs come from the navigation request, checked against the stored tabs.
 *
 * Rule comments covered (HomeNavigateLoader.fetchHomeNavigate):
 * - "An empty server list counts as no change and keeps the cached tabs."
 * - "Lists match only if sizes agree and each index has the same type and name. Cached [A,B]
 *   against server [A,B,C] differs in size and triggers an update."
 * - "Only a changed list is saved, and then it is passed on with noNeedUpdate false."
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigateLoaderTest {

    private LoopbackApi api;
    private final List<Object[]> calls = new ArrayList<>();

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        NavigateResultModel cached = new NavigateResultModel();
        cached.navigateList.add(tab("recommend", "推荐"));
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(cached);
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

    private Object[] fetch(String data) throws Exception {
        api.reply(Urls.TC_GET_HOME_NAVIGATE_LIST, "{\"result\":\"success\",\"data\":" + data + "}");
        int before = calls.size();
        HomeNavigateLoader.fetchHomeNavigate((list, noNeedUpdate) -> {
            calls.add(new Object[]{list, noNeedUpdate});
            return Unit.INSTANCE;
        });
        LoopbackApi.await(() -> calls.size() > before);
        return calls.get(calls.size() - 1);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aChangedTabListIsStoredAndShownThenTheSameListCountsAsNoChange() throws Exception {
        String twoTabs = "[{\"type\":\"recommend\",\"name\":\"推荐\"},{\"type\":\"follow\",\"name\":\"关注\"}]";
        Object[] first = fetch(twoTabs);
        assertFalse((Boolean) first[1]);
        assertEquals("follow", ((ArrayList<HomeTabModel>) first[0]).get(1).type);
        assertEquals(2, AppSettingManager.INSTANCE.getHomeNavigateList().navigateList.size());

        Object[] second = fetch(twoTabs);
        assertTrue((Boolean) second[1]);
        assertEquals(2, ((ArrayList<HomeTabModel>) second[0]).size());

        // Same size, another name at index 1: an update again.
        assertFalse((Boolean) fetch("[{\"type\":\"recommend\",\"name\":\"推荐\"},{\"type\":\"follow\",\"name\":\"朋友\"}]")[1]);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anEmptyServerListKeepsTheStoredTabs() throws Exception {
        Object[] call = fetch("[]");
        assertTrue((Boolean) call[1]);
        assertEquals("recommend", ((ArrayList<HomeTabModel>) call[0]).get(0).type);
        assertEquals(1, AppSettingManager.INSTANCE.getHomeNavigateList().navigateList.size());
    }
}
