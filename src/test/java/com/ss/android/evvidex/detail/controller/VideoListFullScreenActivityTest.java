package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.model.bean.VideoCard;
import com.ss.android.evvidex.video.controller.HomeVideoFullScreenFragment;
import com.ss.android.evvidex.video.view.HomeVideoViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: a video tapped in the video tab opens full screen (VideoListFullScreenActivity with the
 * bundle and list VideoHomeFragment hands it) at that video, its player and info showing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListFullScreenActivityTest {

    @Test
    public void theTappedVideoShowsFullScreenWithItsInfo() {
        List<FeedCard> feed = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            FeedCard card = new FeedCard();
            card.videoCard = new Gson().fromJson("{\"vid\":\"v" + i + "\",\"title\":\"video " + i + "\","
                    + "\"video_width\":\"720\",\"video_height\":\"1280\",\"category\":[\"trip\"],"
                    + "\"author\":{\"site_id\":5,\"name\":\"Ann\"}}", VideoCard.class);
            feed.add(card);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListFullScreenActivity activity = Robolectric.buildActivity(VideoListFullScreenActivity.class,
                VideoListFullScreenActivity.createIntent(home, HomeVideoFullScreenFragment.createBundle(
                        "tab_home_video", "trip", null, false, "v2", false, 0L, 1), feed)).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView pages = activity.findViewById(R.id.video_full_screen_recyclerview);
        HomeVideoViewHolder shown = (HomeVideoViewHolder) pages.getChildViewHolder(pages.getChildAt(0));
        assertEquals(pages.getHeight(), shown.itemView.getHeight());
        assertEquals("video 2", ((TextView) shown.itemView.findViewById(R.id.tv_excerpt)).getText().toString());
        assertEquals("@ Ann", ((TextView) shown.itemView.findViewById(R.id.tv_username)).getText().toString());
        assertTrue(shown.videoPlayView.findViewById(R.id.btn_play_video).isShown());
    }
}
