package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.entity.TagBlogListResult;
import com.ss.android.evvidex.common.net.Pager;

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
 * Job: a tag page loads its weekly posts, by the tag's id or, without one, by its name.
 *
 * Rule comments covered (TagApi.getWeeklyTagPosts):
 * - "With neither a name nor an id there is nothing to query, so the handler is never called."
 * - "The name is URL-encoded because it is placed into the path; the id goes in unencoded.
 *   tag_type tells the server which form the path segment holds."
 * - "top_post_id is sent only when it has a value."
 */
@RunWith(RobolectricTestRunner.class)
public class TagPostsRequestTest {

    private LoopbackApi api;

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

    private TagBlogListResult load(String name, String id, String topPostId) throws Exception {
        TagBlogListResult[] result = new TagBlogListResult[1];
        TagApi.getWeeklyTagPosts(new Pager(), name, id, topPostId, new JsonResponseHandler<TagBlogListResult>() {
            @Override
            public void success(@NotNull TagBlogListResult data) {
                result[0] = data;
            }
        });
        LoopbackApi.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void theTagIsAddressedByIdOrElseByItsEncodedName() throws Exception {
        String byName = String.format(Urls.TC_TAG_GET_POSTS, "night+sky");
        String byId = String.format(Urls.TC_TAG_GET_POSTS, "7");
        api.reply(byName, "{\"result\":\"success\",\"post_list\":[{\"post_id\":3,\"images\":[]}]}");

        // Nothing to address: no request goes out.
        TagApi.getWeeklyTagPosts(new Pager(), "", null, "", new JsonResponseHandler<TagBlogListResult>() {
            @Override
            public void success(@NotNull TagBlogListResult data) {
                throw new AssertionError("called without a tag");
            }
        });
        assertEquals("3", load("night sky", null, "").post_list.get(0).getPost_id());
        load("night sky", "7", "11");

        assertTrue(api.sentTo(String.format(Urls.TC_TAG_GET_POSTS, "")).isEmpty());
        List<LoopbackApi.Request> named = api.sentTo(byName);
        assertEquals(1, named.size());
        Map<String, String> query = named.get(0).query;
        assertEquals("name", query.get("tag_type"));
        assertEquals("weekly", query.get("order"));
        assertFalse(query.containsKey("top_post_id"));
        Map<String, String> idQuery = api.sentTo(byId).get(0).query;
        assertEquals("id", idQuery.get("tag_type"));
        assertEquals("11", idQuery.get("top_post_id"));
    }
}
