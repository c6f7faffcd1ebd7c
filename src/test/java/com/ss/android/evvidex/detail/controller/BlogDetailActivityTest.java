/*
 * Opens BlogDetailActivity under Robolectric with a LoopbackApi answering each URL the page asks
 * for, then drives the page with clicks and checks both what it shows and the requests it sent.
 * The id-only tests build the intent with a null card, so the page has only the id and must fetch
 * the post itself. The card test starts a plain Activity as the feed page, calls
 * startBlogDetailActivity on it and builds the detail page from the intent that call fired. The
 * user is signed in as 42, the author of comment 77 and of the comment the test sends, which the
 * test later deletes as the user's own comment.
 */
package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.app.PageReferKt;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter;
import com.ss.android.evvidex.common.dialog.controller.CommentDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.dialog.controller.CustomListDialogFragment;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.detail.view.CommentItemViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: a post opened by its id alone is fetched and shown in the fragment for its type
 * (BlogDetailActivity.newIntent without a card), and an answer without the post shows none; a
 * picture post opened from its feed card (IntentUtils.startBlogDetailActivity) shows its
 * pictures, text and comments, and its like, collect, comment, comment like and the deletion of
 * one's own comment reach the host; a sent comment leaves no draft in the comment entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogDetailActivityTest {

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
    public void aPostOpenedByIdIsFetchedAndShownByItsType() throws Exception {
        // Besides the post itself, replies are set for the topic list and the comments of post 11,
        // so those requests from the page get an answer too.
        String url = String.format(Urls.TC_USER_GET_POST, "11");
        api.reply(url, "{\"result\":\"success\",\"post\":{\"post_id\":11,\"type\":\"text\",\"title\":\"Hello\",\"images\":[],\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"file:///missing/a.jpg\"}}}");
        api.reply(String.format(Urls.TC_DETAIL_TAG_LIST, "11"), "{\"result\":\"success\",\"topics\":[]}");
        api.reply(String.format(Urls.V2_POSTS_COMMENTS, "11"),
                "{\"result\":\"success\",\"comment_list\":[],\"more\":false,\"comments\":0}");

        // The null last argument is the card; without it the page holds only the id "11", and the
        // final count checks that the post was requested exactly once.
        Intent intent = BlogDetailActivity.newIntent(RuntimeEnvironment.getApplication(),
                PageReferKt.newRefer("page_test", "page_test", null, ""), "11", null);
        BlogDetailActivity activity = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        // A post of type text must end up as BlogDetailTextFragmentNew in fragment_container; the
        // wait ends only when that fragment is there.
        LoopbackApi.await(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof BlogDetailTextFragmentNew);

        assertEquals(1, api.sentTo(url).size());
    }

    @Test
    public void aDetailAnsweredWithoutItsPostShowsNoFragment() throws Exception {
        String url = String.format(Urls.TC_USER_GET_POST, "12");
        // A success answer with no post field.
        api.reply(url, "{\"result\":\"success\"}");

        Intent intent = BlogDetailActivity.newIntent(RuntimeEnvironment.getApplication(),
                PageReferKt.newRefer("page_test", "page_test", null, ""), "12", null);
        BlogDetailActivity activity = Robolectric.buildActivity(BlogDetailActivity.class, intent).setup().get();
        // Waiting for both the request and the load view going GONE makes sure the answer was
        // handled before the container is checked; waiting on the request alone could pass before
        // any fragment would have been added.
        LoopbackApi.await(() -> !api.sentTo(url).isEmpty()
                && activity.mLoadStateManager.getLoadView().getVisibility() == View.GONE);

        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void aPicturePostFromItsCardShowsItsCommentsAndLikesCollectsAndComments() throws Exception {
        // Replies are set for each URL the clicks below reach: the comments of post 11, its
        // topics, the favorite call that carries the like, and the like on comment 77.
        String comments = String.format(Urls.V2_POSTS_COMMENTS, "11");
        String favorite = String.format(Urls.TC_USER_PUT_FAVORITES, "11");
        String commentLike = String.format(Urls.COMMENTS_X_LIKS_SELF, "77");
        api.reply(comments, "{\"result\":\"success\",\"more\":false,\"comments\":2,\"comment_list\":["
                + "{\"note_id\":\"77\",\"content\":\"Lovely\",\"likes\":2,\"author\":{\"site_id\":42,\"name\":\"Me\"}},"
                + "{\"note_id\":\"78\",\"content\":\"Where?\",\"author\":{\"site_id\":7,\"name\":\"Cy\"}}]}");
        api.reply(String.format(Urls.TC_DETAIL_TAG_LIST, "11"), "{\"result\":\"success\",\"topics\":[]}");
        api.reply(favorite, "{\"result\":\"success\",\"favorite_status\":\"favorite\",\"favorite_count\":4}");
        api.reply(commentLike, "{\"result\":\"success\",\"likes\":3}");
        // User 42 with a token is signed in; the sent comment's author is also 42, which makes it
        // the user's own comment for the deletion step.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // The card carries favorites 3 and comments 2; the like count checked later is 4, the
        // favorite_count of the favorite reply.
        PostCard post = new Gson().fromJson("{\"post_id\":11,\"author_id\":5,\"title\":\"Pier\",\"content\":\"Evening\","
                + "\"favorites\":3,\"comments\":2,\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600}],"
                + "\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}", PostCard.class);
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.startBlogDetailActivity(feed, "11", post, "page_test");
        // The detail page is built from the intent the feed activity tried to start, taken from
        // its shadow.
        BlogDetailActivity activity = Robolectric.buildActivity(BlogDetailActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) list.getAdapter();
        // Both comments from the reply reach the adapter; header views come before them, so the
        // first comment sits at adapter position headers.
        LoopbackApi.await(() -> adapter.getItems().size() == 2);
        int headers = adapter.getHeaderViewCount();
        // Scrolling there makes the list bind that row, which the wait then checks for a
        // CommentItemViewHolder.
        list.scrollToPosition(headers);
        LoopbackApi.await(() -> list.findViewHolderForAdapterPosition(headers) instanceof CommentItemViewHolder);
        // tv_desc joins title and content with a middle dot: "Pier" and "Evening" give
        // "Pier·Evening".
        assertEquals("Pier·Evening", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());

        activity.findViewById(R.id.common_comment_panel_ll_fav_container).performClick();
        activity.findViewById(R.id.common_comment_panel_ll_collect_container).performClick();
        // The like icon of the row at position headers belongs to comment 77, the first in the
        // reply.
        list.findViewHolderForAdapterPosition(headers).itemView.findViewById(R.id.iv_like).performClick();
        // The wait ends only when all three clicks have landed: the panel shows 4 likes, a request
        // went to the collect URL built from "0" and post "11", and comment 77's like was sent.
        LoopbackApi.await(() -> "4".contentEquals(((TextView) activity.findViewById(R.id.tv_comment_panel_like_count)).getText())
                && !api.sentTo(String.format(Urls.TC_POST_COLLECT_POST, "0", "11")).isEmpty()
                && !api.sentTo(commentLike).isEmpty());
        assertEquals("PUT", api.sentTo(favorite).get(0).method);

        // A sent comment leaves no draft: the entry opens empty again.
        api.reply(comments, "{\"result\":\"success\",\"point\":0,\"comment\":{\"note_id\":\"79\",\"content\":\"Nice\","
                + "\"parent_note_id\":\"0\",\"author\":{\"site_id\":42,\"name\":\"Me\"}}}");
        // The comments URL now answers a send with new comment 79 by user 42; since the same URL
        // served the list load at index 0, the send is request 1.
        activity.findViewById(R.id.detail_comment_panel_fl_entry).performClick();
        // A click only queues the dialog, so find runs the pending transactions before it
        // searches.
        CommentDialogFragment dialog = find(activity.getSupportFragmentManager());
        ((EditText) dialog.getView().findViewById(R.id.comment_edittext)).setText("Nice");
        dialog.getView().findViewById(R.id.btn_submit).performClick();
        // The new comment makes three items; the deletion below long-presses position headers and
        // expects a DELETE for 79, so the new comment must show at the top.
        LoopbackApi.await(() -> adapter.getItems().size() == 3);
        assertEquals("Nice", api.sentTo(comments).get(1).form.get("content"));
        activity.findViewById(R.id.detail_comment_panel_fl_entry).performClick();
        // Reopening the entry and finding the dialog again shows whether the typed text was kept.
        dialog = find(activity.getSupportFragmentManager());
        assertEquals("", ((EditText) dialog.getView().findViewById(R.id.comment_edittext)).getText().toString());
        dialog.dismiss();

        // Deleting one's own comment (the one just sent): its long press offers delete (second
        // entry), then confirm.
        list.scrollToPosition(headers);
        // The list changed, so the row at position headers is rebound before it is long-pressed.
        LoopbackApi.await(() -> list.findViewHolderForAdapterPosition(headers) instanceof CommentItemViewHolder);
        ((TextView) list.findViewHolderForAdapterPosition(headers).itemView.findViewById(R.id.tv_content)).performLongClick();
        ((CustomListDialogFragment.ListDialogListener<?>) activity.mDialogFactory.mListenerHolder.getDialogListener())
                .onCustomListDialogItemClicked(1, null);
        ((ConfirmDialogFragment.ConfirmDialogListener) activity.mDialogFactory.mListenerHolder.getDialogListener())
                .onClick(null, DialogInterface.BUTTON_POSITIVE);
        // Removing comment 79 brings the adapter back to the two loaded comments.
        LoopbackApi.await(() -> adapter.getItems().size() == 2);
        // The deletion goes to comment 79's URL with the DELETE method.
        assertEquals("DELETE", api.sentTo(String.format(Urls.TC_USER_DELETE_COMMENTS, "79")).get(0).method);
    }

    /**
     * Searches the fragment tree depth first, going into each fragment's child manager, and
     * returns the first CommentDialogFragment it meets, or null if there is none.
     */
    private static CommentDialogFragment find(FragmentManager fragments) {
        // Runs at every level, so a dialog whose show is still queued is already listed.
        fragments.executePendingTransactions();
        for (Fragment fragment : fragments.getFragments()) {
            CommentDialogFragment found = fragment instanceof CommentDialogFragment
                    ? (CommentDialogFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
