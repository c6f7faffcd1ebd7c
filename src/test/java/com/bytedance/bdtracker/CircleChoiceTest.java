/*
 * Builds CircleItem objects around TagModel values, simulates popup taps, and checks
 * CircleDataManager's tick rules, its private-circle list, its selection limit and its handling of
 * a recommend reply with no circles. Each test starts from the manager returned by obtain(), after
 * reset() and after its private-circle list is cleared, so ticks left by an earlier test cannot
 * leak in.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.TagModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing the circles a post goes to: CircleDataManager keeps the ticks of the circle list that
 * the publish page's popup toggles.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleChoiceTest {

    private CircleDataManager manager;

    @BeforeClass
    public static void pointTheApiAtLoopback() throws Exception {
        // This is called once for the class, before the recommend request that the last test sends
        // to the server it starts.
        LoopbackApi.pointUrlsHere();
    }

    @Before
    public void setUp() {
        manager = CircleDataManager.obtain();
        manager.reset();
        // After this, a test's helper-made items are the only circles the manager sees.
        manager.getPrivateCircles().clear();
    }

    private CircleItem circle(int id, boolean following, boolean isPrivate) {
        TagModel tag = new TagModel();
        tag.setTagId(id);
        tag.setFollowing(following);
        tag.isPrivateCircle = isPrivate;
        CircleItem item = new CircleItem(tag);
        // The item is added to the manager's circle list, which is the list that toggleItem and
        // isSelectionFull work on.
        manager.getCircleItems().add(item);
        return item;
    }

    /** What the popup does on a tap: flip the tick, then tell the manager. */
    private void tap(CircleItem item) {
        // The tick flips first, so toggleItem sees the state the user just chose.
        item.setSelected(!item.isSelected());
        manager.toggleItem(item);
    }

    @Test
    public void onlyOneUnfollowedCircleStaysTickedAndPrivateOnesAreRemembered() {
        CircleItem own = circle(1, true, true);
        own.setSelected(true);
        CircleItem lakes = circle(2, false, false);
        CircleItem hills = circle(3, false, false);

        // Ticking hills after lakes unticks lakes, so only one unfollowed circle stays ticked,
        // while the followed private one keeps its tick.
        tap(lakes);
        tap(hills);
        assertFalse(lakes.isSelected());
        assertTrue(hills.isSelected());
        assertTrue(own.isSelected());

        // Unticking the private circle lists its tag, and ticking it again removes the tag.
        tap(own);
        assertEquals(Collections.singletonList(own.getTagModel()), manager.getPrivateCircles());
        tap(own);
        assertTrue(manager.getPrivateCircles().isEmpty());

        manager.selectCircle(own.getTagModel());
        // A repeated call leaves the tag listed once and the circle unticked.
        manager.selectCircle(own.getTagModel());
        assertFalse(own.isSelected());
        assertEquals(Collections.singletonList(own.getTagModel()), manager.getPrivateCircles());
    }

    @Test
    public void tenTicksFillTheSelection() {
        for (int id = 1; id <= 9; id++) {
            circle(id, true, false).setSelected(true);
        }
        CircleItem tenth = circle(10, true, false);
        // Nine ticks are not full and ten are; the tenth is set without toggleItem, so the count
        // is read when isSelectionFull is asked.
        assertFalse(manager.isSelectionFull());
        tenth.setSelected(true);
        assertTrue(manager.isSelectionFull());
    }

    @Test
    public void aRecommendReplyWithoutCirclesStillAnswers() throws Exception {
        LoopbackApi api = LoopbackApi.start();
        try {
            api.reply(Urls.TC_TAG_LIST_VERSION_3, "{\"result\":\"success\",\"more\":false}");
            List<Boolean> answers = new CopyOnWriteArrayList<>();
            // The reply carries only result and more, and the callback must still run once with
            // hasMore false.
            manager.loadRecommendCircles(null, false, (list, hasMore) -> {
                answers.add(hasMore);
                return Unit.INSTANCE;
            });
            LoopbackApi.await(() -> !answers.isEmpty());
            assertEquals(Collections.singletonList(false), answers);
        } finally {
            // The server is stopped even when an assertion fails.
            api.stop();
        }
    }
}
