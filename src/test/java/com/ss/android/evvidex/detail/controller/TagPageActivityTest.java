package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.feed.model.BaseFeedListAdapter;
import com.ss.android.evvidex.feed.view.BaseCirclePostFeedViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a tag page, opened with the intent a tag tap builds (TagPageActivity.createIntent), lists
 * the tag's posts in its feed.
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
        api.reply(String.format(Urls.TC_TAG_RECOMMEND_POSTS, "7"), "{\"result\":\"success\",\"more\":false,\"feedList\":["
                + "{\"type\":\"post\",\"entry\":{\"post_id\":11,\"title\":\"Pier\",\"excerpt\":\"\",\"tags\":[],"
                + "\"images\":[{\"img_id\":1,\"user_id\":5,\"width\":800,\"height\":600},{\"img_id\":2,\"user_id\":5,\"width\":600,\"height\":800}],"
                + "\"site\":{\"site_id\":5,\"name\":\"Ann\",\"icon\":\"\"}}},"
                + "{\"type\":\"post\",\"entry\":{\"post_id\":12,\"type\":\"text\",\"title\":\"On light\",\"excerpt\":\"A note\",\"tags\":[],\"images\":[],"
                + "\"site\":{\"site_id\":6,\"name\":\"Bo\",\"icon\":\"\"}}}]}");
        TagPageActivity page = Robolectric.buildActivity(TagPageActivity.class,
                TagPageActivity.createIntent("page_test", "7", "sky")).setup().get();

        LoopbackApi.await(() -> page.findViewById(R.id.feed_recyclerview) != null && ((BaseFeedListAdapter)
                ((RecyclerView) page.findViewById(R.id.feed_recyclerview)).getAdapter()).getItems().size() == 2);
        RecyclerView list = page.findViewById(R.id.feed_recyclerview);
        assertEquals("id", api.sentTo(String.format(Urls.TC_TAG_RECOMMEND_POSTS, "7")).get(0).query.get("tag_type"));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(
                ((BaseFeedListAdapter) list.getAdapter()).getHeaderViewCount());
        assertTrue(first instanceof BaseCirclePostFeedViewHolder && first.itemView.getHeight() > 0);
    }
}
