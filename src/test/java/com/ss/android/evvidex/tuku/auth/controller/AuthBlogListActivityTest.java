/*
 * Drives AuthBlogListActivity against the loopback API. Each test scripts the post-list reply,
 * builds the activity through setup(), waits until the first row has bound, and then clicks rows
 * and reads the submit button's count. The first test follows the submit through the confirm
 * dialog to the form the host received. The second rebinds a row's holder with a post that has no
 * images, and checks that the row still shows that post and can pick it. A fresh LoopbackApi is
 * started before each test and stopped after it, so scripted replies never carry over between
 * tests.
 */
package com.ss.android.evvidex.tuku.auth.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment;
import com.ss.android.evvidex.common.fragment.PageNameUtils;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.PostCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job: the image library's post list (AuthBlogListActivity, after the agreement) shows the user's
 * posts; the picked ones are submitted once confirmed, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthBlogListActivityTest {

    /**
     * This test's loopback server: replies are scripted on it with reply(), and the requests it
     * received are read back with sentTo().
     */
    private LoopbackApi api;

    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds one post's JSON with a single image whose img_id is the post id with a 0 appended.
     * For example, post(701) gives img_id 7010, user 5, width 600 and height 800.
     */
    private static String post(int id) {
        return "{\"post_id\":" + id + ",\"title\":\"post " + id + "\",\"images\":[{\"img_id\":" + id
                + "0,\"user_id\":5,\"width\":600,\"height\":800}]}";
    }

    @Test
    public void thePickedPostsAreSubmitted() throws Exception {
        // Two posts arrive on one page, and more is false, so the list has no further page to ask
        // for.
        api.reply(Urls.TC_HISTORY_FILTER_PIC_POST, "{\"result\":\"success\",\"more\":false,\"post_list\":["
                + post(701) + "," + post(702) + "]}");
        // The submit endpoint answers success, so confirming can run through to the page
        // finishing.
        api.reply(Urls.TK_POST_USER_POST_VOLUME, "{\"result\":\"success\",\"auth_pic_count\":1}");

        AuthBlogListActivity activity = Robolectric.buildActivity(AuthBlogListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.blog_auth_recyclerview);
        // The rows bind after the background reply arrives, so the test waits until the first row
        // exists and holds content_1 before clicking it.
        LoopbackApi.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.content_1) != null);
        list.getChildAt(0).findViewById(R.id.content_1).performClick();
        Button submit = activity.findViewById(R.id.right_btn);
        // Picking one post puts the count 1 into the submit button's label.
        assertEquals("提交(1)", submit.getText().toString());

        submit.performClick();
        // Runs the queued fragment transaction, so that the confirm dialog is attached and can be
        // found by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PageNameUtils.getName(ConfirmDialogFragment.class));
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page finishing is the sign that the submit reply has come back, so the recorded form
        // can be read after this.
        LoopbackApi.await(activity::isFinishing);
        Map<String, String> form = api.sentTo(Urls.TK_POST_USER_POST_VOLUME).get(0).form;
        // Only the picked post 701 appears in the form; the missing post_ids[1] shows that 702 was
        // not sent.
        assertEquals("701", form.get("post_ids[0]"));
        assertTrue(!form.containsKey("post_ids[1]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReboundToAPostWithoutImagesShowsAndPicksThatPost() throws Exception {
        api.reply(Urls.TC_HISTORY_FILTER_PIC_POST, "{\"result\":\"success\",\"more\":false,\"post_list\":["
                + post(701) + "," + post(702) + "]}");
        AuthBlogListActivity activity = Robolectric.buildActivity(AuthBlogListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.blog_auth_recyclerview);
        LoopbackApi.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.content_1) != null);
        View row = list.getChildAt(0);
        row.findViewById(R.id.content_1).performClick();

        // The row's holder, recycled for a post the host sent without its images.
        BaseViewHolder<List<PostCard>> holder = (BaseViewHolder<List<PostCard>>) list.getChildViewHolder(row);
        // Copies the bound list and swaps its first card for a PostCard that has an id and a title
        // but no images.
        List<PostCard> posts = new ArrayList<>(holder.getItem());
        posts.set(0, new PostCard());
        posts.get(0).setPost_id(703);
        posts.get(0).setTitle("post 703");
        // setItem rebinds the row, and the title check that follows shows the image-less card is
        // still drawn.
        holder.setItem(posts);
        assertEquals("post 703", ((TextView) row.findViewById(R.id.pic_title_1)).getText().toString());
        row.findViewById(R.id.content_1).performClick();
        // 701 was picked before the rebind and 703 after it, so the label's count is 2.
        assertEquals("提交(2)", ((Button) activity.findViewById(R.id.right_btn)).getText().toString());
    }
}
