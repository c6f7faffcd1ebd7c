/*
 * Runs "my collection" against the loopback host: a collect-list reply is registered,
 * MineCollectActivity is built, and each test waits until the adapter holds the expected number of
 * cards before reading them. The first test then hands those same cards to
 * CollectHttpApi.deleteCollects and reads back the form it posted. The second checks that a post
 * entry with no body still yields a card without breaking the cards after it. The URLs are pointed
 * at the loopback host once per class, and each test starts its own server and stops it
 * afterwards.
 */
package com.ss.android.evvidex.setting.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.CollectHttpApi;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.setting.model.CollectCardModel;
import com.ss.android.evvidex.setting.model.MineCollectListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.http.responsehandler.SimpleJsonResponseHandler;

/**
 * Job: "my collection" (MineCollectActivity) lists the collected posts and videos as typed cards,
 * and removes a selection of them through CollectHttpApi.
 *
 * Rules covered: the list asks for a fixed page of 24; CollectCardHydrator turns each post or video
 * entry into its card and leaves other types untouched; deleteCollects keys each card by its list
 * index and type (ids[2][video]) and skips cards that are neither, leaving a gap.
 */
@RunWith(RobolectricTestRunner.class)
public class MineCollectTest {

    private LoopbackApi api;

    /**
     * Runs once before any test, so every Urls constant already targets the loopback host when a
     * page is built.
     */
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
    public void theCollectionShowsTypedCardsAndRemovesTheSelectedOnes() throws Exception {
        // The list URL carries the current account's user id, so the reply registered here only
        // matches a request for this user's list.
        String list = String.format(Urls.TC_GET_COLLECT_LIST, AccountManager.instance().getUserId());
        // Three entries in order: a post at index 0, a music entry at index 1 and a video at index
        // 2; the music entry shows how a type that is neither post nor video is handled.
        api.reply(list, "{\"result\":\"success\",\"more\":false,\"collect_list\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":11,\"images\":[]}},"
                + "{\"type\":\"music\",\"entry\":{\"id\":5}},"
                + "{\"type\":\"video\",\"entry\":{\"vid\":\"v3\"}}]}");

        MineCollectActivity page = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        RecyclerView view = page.findViewById(R.id.collect_recyclerview);
        MineCollectListAdapter adapter = (MineCollectListAdapter) view.getAdapter();
        // The list loads off the calling thread, so the test polls until all three cards have
        // arrived before checking the request or the cards.
        LoopbackApi.await(() -> adapter.getItems().size() == 3);
        assertEquals("24", api.sentTo(list).get(0).query.get("count"));

        List<CollectCardModel> cards = adapter.getItems();
        assertTrue(cards.get(0).isPost());
        assertEquals("11", cards.get(0).getPostCard().getPost_id());
        // Once the post entry has become a post card, the raw entry is gone, while the music card
        // below keeps its entry untouched.
        assertNull(cards.get(0).getEntry());
        assertFalse(cards.get(1).isPost() || cards.get(1).isVideo());
        assertNotNull(cards.get(1).getEntry());
        assertTrue(cards.get(2).isVideo());
        assertEquals("v3", cards.get(2).getVideoCard().vid);

        boolean[] removed = new boolean[1];
        // Form keys take each card's list index, so post 0 and video 2 give two fields and the
        // music card at index 1 leaves a gap rather than shifting the video down.
        CollectHttpApi.deleteCollects(new ArrayList<>(cards), new SimpleJsonResponseHandler() {
            @Override
            public void success() {
                removed[0] = true;
            }
        });
        // The delete is asynchronous; the handler's success callback sets the flag that this wait
        // polls.
        LoopbackApi.await(() -> removed[0]);
        Map<String, String> form = api.sentTo(Urls.TC_POST_COLLECT_DELETE).get(0).form;
        assertEquals(2, form.size());
        assertEquals("11", form.get("ids[0][post]"));
        assertEquals("v3", form.get("ids[2][video]"));
    }

    @Test
    public void aCollectedPostThatIsGoneLeavesTheRestOfTheList() throws Exception {
        String list = String.format(Urls.TC_GET_COLLECT_LIST, AccountManager.instance().getUserId());
        api.reply(list, "{\"result\":\"success\",\"more\":false,\"collect_list\":["
                + "{\"type\":\"post\"},{\"type\":\"video\",\"entry\":{\"vid\":\"v3\"}}]}");

        MineCollectActivity page = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
        RecyclerView view = page.findViewById(R.id.collect_recyclerview);
        MineCollectListAdapter adapter = (MineCollectListAdapter) view.getAdapter();
        LoopbackApi.await(() -> adapter.getItems().size() == 2);
        // A post entry without an "entry" body still gives a card, with no post card, and the
        // video after it keeps its place.
        assertNull(adapter.getItems().get(0).getPostCard());
        assertEquals("v3", adapter.getItems().get(1).getVideoCard().vid);
    }
}
