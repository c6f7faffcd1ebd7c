/*
 * Opens TagPageActivity from TagPageActivity.createIntent for tag 7 named "sky" and checks its
 * feed, its apply flow and how its dialogs fare across recreation. A LoopbackApi, started and
 * stopped around each test, answers feed and tag info with fixed JSON, and requests are read back
 * by URL. The recreation tests show a dialog under a fixed tag, idle the main looper so the show
 * is carried out, recreate through the ActivityController and look the tag up again in the new
 * activity's fragment manager.
 */
package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.detail.circle.ApplyCircleDialogFragment;
import com.ss.android.evvidex.detail.circle.CircleTopTopicDialog;
import com.ss.android.evvidex.detail.circle.LeaveCircleDialogFragment;
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter;
import com.ss.android.evvidex.feed.view.BaseCirclePostFeedViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Jobs: a tag page, opened with the intent a tag tap builds (TagPageActivity.createIntent), lists
 * the tag's posts in its feed, leaving out an entry without a post; a signed-in user applies to
 * join a private circle from its follow button, through the apply dialog, whose submit stays off
 * until a reason is typed, and is no member while the application is under review; a topic picker
 * showing on the page is shown again when the page is recreated, while an apply or leave dialog,
 * whose action a recreation loses, closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TagPageActivityTest {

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
    public void theTagPageListsTheTagsPosts() throws Exception {
        // Two post entries: post 11 with two images and no type, and text post 12; both must reach
        // the adapter.
        api.reply(String.format(Urls.TC_TAG_RECOMMEND_POSTS, "7"), "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":11,\"title\":\"Pier\",\"excerpt\":\"\",\"tags\":[],"
                + "\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600},{\"img_id\":2,\"user_id\":5,\"width\":600,\"height\":800}],"
                + "\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}},"
                + "{\"type\":\"post\",\"entry\":{\"post_id\":12,\"type\":\"text\",\"title\":\"On light\",\"excerpt\":\"A note\",\"tags\":[],\"images\":[],"
                + "\"site\":{\"site_id\":6,\"name\":\"Bo\",\"icon\":\"\"}}}]}");
        TagPageActivity page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup().get();

        // The null check lets the wait keep running while the feed view is not yet in the page.
        LoopbackApi.await(() -> page.findViewById(R.id.feed_recyclerview) != null && ((BaseFeedListAdapter)
                ((RecyclerView) page.findViewById(R.id.feed_recyclerview)).getAdapter()).getItems().size() == 2);
        RecyclerView list = page.findViewById(R.id.feed_recyclerview);
        // The feed request names the tag by its id: the tag_type query parameter is "id".
        assertEquals("id", api.sentTo(String.format(Urls.TC_TAG_RECOMMEND_POSTS, "7")).get(0).query.get("tag_type"));
        // The first post comes after the header views; it must bind to
        // BaseCirclePostFeedViewHolder and be laid out with a height above zero.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(
                ((BaseFeedListAdapter) list.getAdapter()).getHeaderViewCount());
        assertTrue(first instanceof BaseCirclePostFeedViewHolder && first.itemView.getHeight() > 0);
    }

    @Test
    public void anEntryWithoutAPostLeavesTheOtherPostsListed() throws Exception {
        // A banner entry with an empty entry object comes before a text post; only the post may
        // remain, giving one item.
        api.reply(String.format(Urls.TC_TAG_RECOMMEND_POSTS, "7"), "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"banner\",\"entry\":{}},"
                + "{\"type\":\"post\",\"entry\":{\"post_id\":12,\"type\":\"text\",\"title\":\"On light\",\"excerpt\":\"A note\",\"tags\":[],\"images\":[],"
                + "\"site\":{\"site_id\":6,\"name\":\"Bo\",\"icon\":\"\"}}}]}");
        TagPageActivity page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup().get();

        LoopbackApi.await(() -> page.findViewById(R.id.feed_recyclerview) != null && ((BaseFeedListAdapter)
                ((RecyclerView) page.findViewById(R.id.feed_recyclerview)).getAdapter()).getItems().size() == 1);
        // Running queued main-thread work inside the test makes any error from handling the
        // remaining entry fail it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPrivateCircleIsAppliedForWithTheReasonTyped() throws Exception {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // The tag info marks the circle private with acl true, apply_status 0 and subscribed
        // false; acl_desc is expected as the reason field's hint.
        api.reply(String.format(Urls.TC_TAG_INFO, "7"), "{\"result\":\"success\",\"tag_id\":7,\"tag_name\":\"sky\","
                + "\"tag_type\":\"topic\",\"acl\":true,\"apply_status\":0,\"subscribed\":false,\"acl_desc\":\"Who are you?\"}");
        // The URL is formatted with the int 7, the same call that builds the URL read back below,
        // so the two match.
        api.reply(String.format(Urls.TC_TAG_POST_TAG, 7), "{\"result\":\"success\"}");
        TagPageActivity page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup().get();
        // After the info request is seen, idling lets its answer reach the follow button before
        // the button is tapped.
        LoopbackApi.await(() -> !api.sentTo(String.format(Urls.TC_TAG_INFO, "7")).isEmpty());
        ShadowLooper.idleMainLooper();

        page.findViewById(R.id.tv_follow_topic).performClick();
        // The tag page fragment's dialog factory shows the dialog among its own child fragments.
        Fragment tagPage = page.getSupportFragmentManager().getFragments().get(0);
        // The dialog is only queued by the click, so its transaction runs before the lookup.
        tagPage.getChildFragmentManager().executePendingTransactions();
        Fragment dialog = tagPage.getChildFragmentManager().findFragmentByTag("dialog_circle_apply");
        EditText reason = dialog.getView().findViewById(R.id.et_dialog_circle_apply);
        assertEquals("Who are you?", reason.getHint().toString());
        // Submit is off while the reason is empty.
        assertTrue(!dialog.getView().findViewById(R.id.tv_dialog_circle_apply_confirm).isEnabled());
        reason.setText("I shoot skies");
        // The member count is taken before submit so it can be compared after the reply.
        String members = ((TextView) page.findViewById(R.id.tv_participant_count)).getText().toString();
        dialog.getView().findViewById(R.id.tv_dialog_circle_apply_confirm).performClick();
        LoopbackApi.await(() -> !api.sentTo(String.format(Urls.TC_TAG_POST_TAG, 7)).isEmpty());
        // The typed reason goes out as the apply_reason form field.
        assertEquals("I shoot skies", api.sentTo(String.format(Urls.TC_TAG_POST_TAG, 7)).get(0).form.get("apply_reason"));
        // The application is under review: the user is no member yet.
        CheckedTextView follow = page.findViewById(R.id.tv_follow_topic);
        // The label is awaited first; only then are the checked state and the earlier member count
        // compared.
        LoopbackApi.await(() -> "审核中".contentEquals(follow.getText()));
        assertFalse(follow.isChecked());
        assertEquals(members, ((TextView) page.findViewById(R.id.tv_participant_count)).getText().toString());
    }

    @Test
    public void theTopicPickerShowingOnTheTagPageOutlivesItsRecreation() {
        ActivityController<TagPageActivity> page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup();
        // An empty topic list and a callback that does nothing are enough, since only whether the
        // dialog survives recreate is checked.
        new CircleTopTopicDialog(new ArrayList<>(), tag -> Unit.INSTANCE)
                .show(page.get().getSupportFragmentManager(), "pick_to_top_post");
        // Idling before recreate runs the show transaction, so the dialog exists when the activity
        // is recreated.
        ShadowLooper.idleMainLooper();
        page.recreate();
        assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("pick_to_top_post") instanceof CircleTopTopicDialog);
    }

    @Test
    public void theApplyDialogShowingOnTheTagPageClosesWhenThePageIsRecreated() {
        ActivityController<TagPageActivity> page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup();
        // A reason callback that does nothing and a null second argument; only whether the dialog
        // survives recreate is checked.
        new ApplyCircleDialogFragment(reason -> { }, null)
                .show(page.get().getSupportFragmentManager(), "dialog_circle_apply");
        ShadowLooper.idleMainLooper();
        page.recreate();
        // Idling after recreate too runs the work the new activity queued before the tag is looked
        // up.
        ShadowLooper.idleMainLooper();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("dialog_circle_apply"));
    }

    @Test
    public void theLeaveDialogShowingOnTheTagPageClosesWhenThePageIsRecreated() {
        ActivityController<TagPageActivity> page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup();
        // A leave action that does nothing; the lookup after recreate must find no dialog under
        // this tag.
        new LeaveCircleDialogFragment(() -> { }).show(page.get().getSupportFragmentManager(), "dialog_circle_leave");
        ShadowLooper.idleMainLooper();
        page.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("dialog_circle_leave"));
    }
}
