/*
 * Posts a comment, posts a reply, and likes and unlikes a comment through PostApi against
 * LoopbackApi, then reads the recorded requests by URL to check the method and form fields. All
 * Urls are pointed at the loopback host once per class, and a fresh server is started before each
 * test and stopped after it. Each call gets an Answer handler that stores the parsed model; the
 * test polls for that model before making its next call, which keeps the recorded requests in call
 * order.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel;
import com.ss.android.evvidex.detail.model.PostCommentResultModel;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.http.responsehandler.JsonResponseHandler;

/**
 * Jobs: commenting on a post (a top-level comment and a reply) and liking a comment.
 *
 * Rule comments covered (PostApi):
 * - postComment: "An empty replyId leaves replyto[0] out of the form entirely rather than sending
 *   an empty value."; "rqt_id is likewise sent only when it is non-empty."
 * - likeComment: "Liking and unliking share one URL; PUT adds the like and DELETE removes it."
 */
@RunWith(RobolectricTestRunner.class)
public class PostCommentTest {

    private LoopbackApi api;

    /**
     * Runs once, before any server starts, so every request PostApi builds goes to the loopback
     * host.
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

    /**
     * Keeps the model passed to success; the tests wait until data is non-null, so a request that
     * never succeeds makes the wait fail.
     */
    private static class Answer<T> extends JsonResponseHandler<T> {
        T data;

        @Override
        public void success(@NotNull T data) {
            this.data = data;
        }
    }

    /**
     * A named subclass binds T to the comment result model in its class declaration.
     */
    private static class CommentAnswer extends Answer<PostCommentResultModel> {
    }

    /**
     * The same for the like result.
     */
    private static class LikeAnswer extends Answer<PostCommentLikeResultModel> {
    }

    @Test
    public void aCommentAndAReplyArePostedWithOnlyTheIdsTheyHave() throws Exception {
        // Both comment requests go to the comment URL of post 11 and share one canned reply.
        String comments = String.format(Urls.V2_POSTS_COMMENTS, "11");
        api.reply(comments, "{\"result\":\"success\",\"point\":0,\"comment\":{\"note_id\":\"77\",\"content\":\"nice\"}}");

        CommentAnswer top = new CommentAnswer();
        // Empty reply and rqt ids leave replyto[0] and rqt_id out of the form entirely; the two
        // note ids are "0".
        PostApi.postComment("11", "nice", "0", "0", "", "", top);
        LoopbackApi.await(() -> top.data != null);
        // The note id is read from "note_id" in the reply's comment object.
        assertEquals("77", top.data.comment.noteId);

        CommentAnswer reply = new CommentAnswer();
        // A reply to note 77 that carries reply id 5 and rqt id r1, so both optional fields are
        // sent.
        PostApi.postComment("11", "thanks", "77", "77", "5", "r1", reply);
        LoopbackApi.await(() -> reply.data != null);

        // Each call was awaited before the next one, so index 0 holds the top-level comment and
        // index 1 the reply.
        List<LoopbackApi.Request> sent = api.sentTo(comments);
        Map<String, String> first = sent.get(0).form;
        assertEquals("POST", sent.get(0).method);
        assertEquals("nice", first.get("content"));
        assertEquals("0", first.get("parent_note_id"));
        assertEquals("0", first.get("reply_to_note_id"));
        assertFalse(first.containsKey("replyto[0]"));
        assertFalse(first.containsKey("rqt_id"));
        Map<String, String> second = sent.get(1).form;
        assertEquals("77", second.get("parent_note_id"));
        assertEquals("5", second.get("replyto[0]"));
        assertEquals("r1", second.get("rqt_id"));
    }

    @Test
    public void likingAndUnlikingACommentUseOneUrlWithPutAndDelete() throws Exception {
        // Comment 9's like URL, which the like and the unlike share.
        String likes = String.format(Urls.COMMENTS_X_LIKS_SELF, "9");
        api.reply(likes, "{\"result\":\"success\",\"likes\":6}");

        LikeAnswer like = new LikeAnswer();
        PostApi.likeComment("9", like);
        LoopbackApi.await(() -> like.data != null);
        // The like count comes from the canned reply, so it is 6 here.
        assertEquals(6, like.data.likes);

        LikeAnswer unlike = new LikeAnswer();
        PostApi.unlikeComment("9", unlike);
        LoopbackApi.await(() -> unlike.data != null);

        // Both requests went to the same URL; only the method tells them apart: PUT likes and
        // DELETE unlikes.
        List<LoopbackApi.Request> sent = api.sentTo(likes);
        assertEquals("PUT", sent.get(0).method);
        assertEquals("DELETE", sent.get(1).method);
    }
}
