/*
 * Checks the message tab of the main screen and a chat screen under Robolectric. Each test runs
 * against a LoopbackApi host started before and stopped after it, with a signed-in identity set in
 * setUp. The first test opens the tab and checks that its tab strip clears the status bar. It then
 * clicks each header row, matches the activity that row starts, and builds the comment list from
 * the captured intent. The second test feeds a chat one message, switches the host to an empty
 * answer, and advances the main looper's clock until later polls reach the host.
 */
package com.ss.android.evvidex.dynamic.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.bdtracker.ChatManager;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.chat.ChatMessageListActivity;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.ScreenUtil;
import com.ss.android.evvidex.dynamic.view.UserCommentViewHolder;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.mine.controller.FollowListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job: the message tab's header rows (notifications, followers, comments, likes) each open their
 * list, and the comment list shows the comments the host sends. Its tab strip sits below the
 * status bar, which the main screen lets its pages draw under (mended: it sat half under it). A
 * chat keeps polling for new messages after an answer that holds none.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        // The identity and token are set before any screen is built, so both tests run signed in.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void theHeaderRowsOpenTheirListsAndTheCommentListShowsTheComments() throws Exception {
        // Two comments are answered, so the list must bind a second row at adapter position 1.
        api.reply(Urls.TC_V3_USER_GET_USERS_COMMENTS, "{\"result\":\"success\",\"more\":false,\"comment_list\":["
                + "{\"note_id\":\"77\",\"content\":\"Lovely\",\"author\":{\"site_id\":6,\"name\":\"Bo\"},"
                + "\"feed\":{\"type\":\"post\",\"entry\":{\"post_id\":11,\"title\":\"Pier\",\"images\":[]}}},"
                + "{\"note_id\":\"78\",\"content\":\"Where?\",\"author\":{\"site_id\":7,\"name\":\"Cy\"},"
                + "\"feed\":{\"type\":\"post\",\"entry\":{\"post_id\":11,\"title\":\"Pier\",\"images\":[]}}}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Idling after selecting the tab lets the tab's fragment lay out before view positions are
        // read.
        main.selectTab("message");
        ShadowLooper.idleMainLooper();
        int[] tabs = new int[2];
        // getLocationInWindow fills {x, y}. y (tabs[1]) must be at least the status bar height for
        // the strip to sit wholly below the bar.
        main.findViewById(R.id.review_tl_tabs).getLocationInWindow(tabs);
        assertTrue(tabs[1] >= ScreenUtil.getStatusBarHeight(main));

        // rows and lists are parallel arrays: the row at index i must start the activity at index
        // i.
        int[] rows = {R.id.message_layout, R.id.follower_layout, R.id.dynamic_page_rl_comment, R.id.like_layout};
        Class<?>[] lists = {NotifyListActivity.class, FollowListActivity.class, UserCommentActivity.class,
                FavoritesActivity.class};
        Intent comments = null;
        for (int i = 0; i < rows.length; i++) {
            View row = main.findViewById(rows[i]);
            // Each row must have a laid-out height before it is clicked, so a row collapsed to
            // nothing fails here.
            assertTrue(row.getHeight() > 0);
            row.performClick();
            // getNextStartedActivity takes the intent started by this click, so each pass of the
            // loop checks only its own row's intent.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(lists[i].getName(), opened.getComponent().getClassName());
            // Index 2 is the comments row. Its intent is kept to build the comment list screen
            // below.
            if (i == 2) {
                comments = opened;
            }
        }

        UserCommentActivity page = Robolectric.buildActivity(UserCommentActivity.class, comments).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        // A UserCommentViewHolder at position 1 shows that the second comment has been bound.
        LoopbackApi.await(() -> list.findViewHolderForAdapterPosition(1) instanceof UserCommentViewHolder);
    }

    @Test
    public void aChatKeepsPollingAfterAnAnswerWithoutMessages() throws Exception {
        // The message address is filled with user "6", the same id passed to createIntent below.
        String messages = String.format(Urls.TC_CHAT_MESSAGE_LIST, "6");
        api.reply(messages, "{\"result\":\"success\",\"response_messages\":[{\"msg_id\":\"5\",\"parsed_content\":\"Hi\"}]}");
        ActivityController<ChatMessageListActivity> chat = Robolectric.buildActivity(ChatMessageListActivity.class,
                ChatMessageListActivity.createIntent("test", "6")).setup();
        // One message held by ChatManager shows that the first poll's answer has been read.
        LoopbackApi.await(() -> ChatManager.getInstance().getMessages().size() == 1);
        // From here on, the host answers with no response_messages, the case the chat must keep
        // polling through.
        api.reply(messages, "{\"result\":\"success\"}");
        // The clock goes on until a poll after the first empty answer is sent: a poll's request reaches the
        // host before its answer sets up the next poll.
        LoopbackApi.await(() -> {
            // Each pass moves the main looper clock forward one second, running any delayed poll
            // that has come due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // At least three requests means the first poll, the poll that got the empty answer,
            // and at least one poll after it.
            return api.sentTo(messages).size() >= 3;
        });
        // The chat is destroyed before tearDown stops the host.
        chat.destroy();
    }
}
