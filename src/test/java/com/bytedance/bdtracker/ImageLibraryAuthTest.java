/*
 * Calls AuthRequests.fetchPostVolume and signUser against a loopback server that is started fresh
 * for each test. It waits until the handler has been called, then reads the form fields the server
 * recorded for each request.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.http.responsehandler.JsonResponseHandler;
import platform.http.responsehandler.SimpleJsonResponseHandler;
import platform.http.result.IResult;

/**
 * Authorising one's posts for the image library: the requests AuthRequests posts to the API (a
 * server on loopback here).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLibraryAuthTest {

    private LoopbackApi api;

    @Before
    public void startApi() throws Exception {
        api = LoopbackApi.start();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Records auth_pic_count from every successful parse, and the test polls this list until the
     * reply has arrived.
     */
    private static class CountHandler extends JsonResponseHandler<AuthBlogResultModel> {
        final List<Integer> counts = new CopyOnWriteArrayList<>();

        @Override
        public void success(@NotNull AuthBlogResultModel data) {
            counts.add(data.getAuthPicCount());
        }
    }

    @Test
    public void authorisingSendsTheChosenPostsOrAll() throws Exception {
        api.reply(Urls.TK_POST_USER_POST_VOLUME, "{\"result\":\"success\",\"auth_pic_count\":7}");
        CountHandler chosen = new CountHandler();
        // Two chosen ids are sent as type "normal" with indexed fields post_ids[0] and
        // post_ids[1].
        AuthRequests.fetchPostVolume(new ArrayList<>(Arrays.asList("a", "b")), chosen);
        LoopbackApi.await(() -> !chosen.counts.isEmpty());
        assertEquals(Integer.valueOf(7), chosen.counts.get(0));
        Map<String, String> form = api.sentTo(Urls.TK_POST_USER_POST_VOLUME).get(0).form;
        assertEquals("normal", form.get("type"));
        assertEquals("a", form.get("post_ids[0]"));
        assertEquals("b", form.get("post_ids[1]"));

        CountHandler all = new CountHandler();
        // An empty list is sent as type "all" and carries no post_ids fields.
        AuthRequests.fetchPostVolume(new ArrayList<>(), all);
        LoopbackApi.await(() -> !all.counts.isEmpty());
        form = api.sentTo(Urls.TK_POST_USER_POST_VOLUME).get(1).form;
        assertEquals("all", form.get("type"));
        assertFalse(form.containsKey("post_ids[0]"));
    }

    @Test
    public void signingSendsTheCaptchaOnlyWhenOneWasTyped() throws Exception {
        List<IResult> ends = new CopyOnWriteArrayList<>();
        // Only end records anything and the wait is on end, because no reply is set for the sign
        // URL in this test.
        SimpleJsonResponseHandler handler = new SimpleJsonResponseHandler() {
            @Override
            public void success() {
            }

            @Override
            public void end(@NotNull IResult result) {
                ends.add(result);
            }
        };
        // With an empty captcha, the form carries no sms_captcha field.
        AuthRequests.signUser("Li Lei", "110101199003070011", "13800000000", "", handler);
        LoopbackApi.await(() -> ends.size() == 1);
        Map<String, String> form = api.sentTo(Urls.TK_POST_USER_SIGN).get(0).form;
        assertEquals("Li Lei", form.get("user_realname"));
        assertEquals("13800000000", form.get("mobile_number"));
        assertEquals("110101199003070011", form.get("credential_number"));
        assertFalse(form.containsKey("sms_captcha"));

        // A typed captcha is sent as sms_captcha in the second request.
        AuthRequests.signUser("Li Lei", "110101199003070011", "13800000000", "4321", handler);
        LoopbackApi.await(() -> ends.size() == 2);
        assertEquals("4321", api.sentTo(Urls.TK_POST_USER_SIGN).get(1).form.get("sms_captcha"));
    }
}
