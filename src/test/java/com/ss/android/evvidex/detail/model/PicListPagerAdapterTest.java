package com.ss.android.evvidex.detail.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.http.PageLifecycle;

/**
 * Job: the picture detail screen pages through every image of a run of posts, one page per
 * image (PicDetailActivity hands the posts to this adapter).
 *
 * Rule comments covered (PicListPagerAdapter):
 * - getCount: "Pages are images, not posts. For example, images sizes 3, null and 2 give 5 pages,
 *   with null images counted as none."
 * - locateImage: "Maps a flat page index to (card index, image index within card): sizes [3, 2]
 *   with index 4 give (1, 1). Like getCount, null images are counted as none."
 * - getGlobalImageIndex: "This is the inverse of locateImage: sizes [3, 2] with card 1, image 1
 *   give 3 + 1 = 4. A cardIndex past the end returns the total image count"
 */
@RunWith(RobolectricTestRunner.class)
public class PicListPagerAdapterTest {

    private static PostCard post(int images) {
        PostCard post = new PostCard();
        if (images >= 0) {
            ArrayList<ImageEntity> list = new ArrayList<>();
            for (int i = 0; i < images; i++) {
                list.add(new ImageEntity());
            }
            post.setImages(list);
        }
        return post;
    }

    private static PicListPagerAdapter adapter(PostCard... posts) {
        PageLifecycle page = new PageLifecycle() {
            @Override
            public boolean isViewValid() {
                return true;
            }

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }
        };
        PicListPagerAdapter adapter = new PicListPagerAdapter(page, RuntimeEnvironment.getApplication());
        adapter.setPosts(new ArrayList<>(Arrays.asList(posts)));
        return adapter;
    }

    @Test
    public void everyImageIsOnePageAndPagesMapBackToTheirPost() {
        assertEquals(5, adapter(post(3), post(-1), post(2)).getCount());
        assertEquals(new Pair<>(2, 0), adapter(post(3), post(-1), post(2)).locateImage(3));

        PicListPagerAdapter pager = adapter(post(3), post(2));
        assertEquals(new Pair<>(0, 2), pager.locateImage(2));
        assertEquals(new Pair<>(1, 0), pager.locateImage(3));
        assertEquals(new Pair<>(1, 1), pager.locateImage(4));
        assertNull(pager.locateImage(5));
        assertEquals(4, pager.getGlobalImageIndex(1, 1));
        assertEquals(3, pager.getGlobalImageIndex(1, 0));
        assertEquals(5, pager.getGlobalImageIndex(2, 0));
    }
}
