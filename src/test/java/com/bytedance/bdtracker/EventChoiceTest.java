/*
 * Drives EventDataManager's reloadEvents and loadNextEvents against a loopback server. Each call
 * then waits for its single callback and checks the query it sent, along with the manager's item
 * list and id map. Every test starts a fresh server and resets the manager returned by
 * getOrCreate(). PAGE reports a valid, active, undestroyed page to every request.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.find.model.EventResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.http.PageLifecycle;

/**
 * Choosing the event a post joins: EventDataManager loads the open events page by page from the
 * API and turns them into the item tree the publish page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class EventChoiceTest {

    private static final PageLifecycle PAGE = new PageLifecycle() {
        @Override
        public boolean isViewValid() {
            return true;
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public boolean isDestroyed() {
            return false;
        }
    };

    private LoopbackApi api;

    @Before
    public void startApi() throws Exception {
        api = LoopbackApi.start();
        // The reset comes after the server starts and clears the items and paging left by an
        // earlier test.
        EventDataManager.getOrCreate().reset();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the callback has run, and gives what it got. */
    private static EventResultModel await(List<EventResultModel> results) throws InterruptedException {
        LoopbackApi.await(() -> !results.isEmpty());
        // Each request must produce exactly one callback.
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static EventResultModel reload() throws InterruptedException {
        List<EventResultModel> results = new ArrayList<>();
        EventDataManager.getOrCreate().reloadEvents(PAGE, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        return await(results);
    }

    private String page(int request) {
        // Requests are counted from 0 across the whole test, so index 1 is the first call after
        // the first reload.
        return api.sentTo(Urls.BLOG_EVENTS).get(request).query.get("page");
    }

    @Test
    public void theOpenEventsBecomeHeadersWithTheirCategories() throws Exception {
        // The reply has three open events: one with three categories, one video competition and
        // one with no categories.
        api.reply(Urls.BLOG_EVENTS, "{\"result\":\"success\",\"more\":true,\"eventList\":["
                + "{\"tag_id\":\"t1\",\"title\":\"Lakes\",\"category\":[\"dawn\",\"noon\",\"dusk\"]},"
                + "{\"tag_id\":\"t2\",\"title\":\"Race\",\"event_type\":\"video_competition\",\"category\":[\"x\"]},"
                + "{\"tag_id\":\"t3\",\"title\":\"Hills\",\"category\":[]}]}");
        EventResultModel result = reload();

        assertEquals("1", page(0));
        assertEquals("open", api.sentTo(Urls.BLOG_EVENTS).get(0).query.get("status"));
        // The video competition is left out.
        assertEquals(2, result.eventList.size());
        EventDataManager manager = EventDataManager.getOrCreate();
        assertTrue(manager.hasMore());
        List<EventItem> items = manager.getTagItems();
        // The list holds a fixed first item plus one header per kept event. Ids run in order
        // through the headers and their categories: the first item is 0, Lakes is 1, dawn, noon
        // and dusk are 2 to 4, and Hills is 5.
        assertEquals(3, items.size());
        assertEquals("不参加活动", items.get(0).sourceTag);
        assertEquals(0, items.get(0).categoryId);
        EventItem lakes = items.get(1);
        assertEquals("t1", lakes.keyword);
        assertEquals("Lakes", lakes.sourceTag);
        assertEquals(1, lakes.categoryId);
        assertEquals(Arrays.asList(2, 3, 4), lakes.selectedIds);
        assertEquals(5, items.get(2).categoryId);
        // The id map returns the same objects as the item list, and categories are reached only
        // through it.
        assertSame(lakes, manager.getTagsById().get(1));
        EventItem dusk = manager.getTagsById().get(4);
        assertEquals("dusk", dusk.sourceTag);
        assertTrue(dusk.hasMore);
        // Among Lakes's categories, only dusk (id 4) is expected to have hasMore.
        assertFalse(manager.getTagsById().get(3).hasMore);
        assertEquals(1, dusk.pageCount);
        assertFalse(dusk.visible);
    }

    @Test
    public void laterPagesAppendAndAFailedReloadKeepsTheItems() throws Exception {
        // After this reload the ids are 0 for the fixed item, 1 for t1 and 2 for "a".
        api.reply(Urls.BLOG_EVENTS, "{\"result\":\"success\",\"more\":true,\"eventList\":[{\"tag_id\":\"t1\",\"category\":[\"a\"]}]}");
        reload();
        EventDataManager manager = EventDataManager.getOrCreate();
        List<EventItem> items = manager.getTagItems();

        // The next page continues the numbering, so t9 gets id 3 and is appended to the same list
        // object.
        api.reply(Urls.BLOG_EVENTS, "{\"result\":\"success\",\"more\":false,\"eventList\":[{\"tag_id\":\"t9\",\"category\":[]}]}");
        List<EventResultModel> next = new ArrayList<>();
        manager.loadNextEvents(PAGE, result -> {
            next.add(result);
            return Unit.INSTANCE;
        });
        await(next);
        assertEquals("2", page(1));
        assertFalse(manager.hasMore());
        assertEquals(3, items.size());
        assertEquals("t9", items.get(2).keyword);
        assertEquals(3, items.get(2).categoryId);

        api.reply(Urls.BLOG_EVENTS, 500, "down");
        // A failed reload asks for page 1 again and gives null. It keeps the old list object and
        // its three items.
        assertNull(reload());
        assertEquals("1", page(2));
        assertSame(items, manager.getTagItems());
        assertEquals(3, items.size());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        // This reload succeeds with more true and no events, so the next page would be page 2.
        api.reply(Urls.BLOG_EVENTS, "{\"result\":\"success\",\"more\":true,\"eventList\":[]}");
        reload();
        EventDataManager manager = EventDataManager.getOrCreate();
        for (int i = 1; i <= 2; i++) {
            api.reply(Urls.BLOG_EVENTS, 500, "down");
            List<EventResultModel> next = new ArrayList<>();
            manager.loadNextEvents(PAGE, result -> {
                next.add(result);
                return Unit.INSTANCE;
            });
            assertNull(await(next));
            // Request 0 was the reload, so attempts 1 and 2 both ask for page 2. A failure does
            // not move the page on.
            assertEquals("2", page(i));
        }
    }
}
