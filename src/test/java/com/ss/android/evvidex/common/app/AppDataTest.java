package com.ss.android.evvidex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.model.bean.PostCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Laying out the feed: AppData cuts the loaded posts into rows of one to three pictures whose
 * sizes fill the screen width (1080 px here, at density 1).
 *
 * Rule comments covered (AppData):
 * - "Three posts share a row when their ratios add up to at most 10/3. This check runs before the
 *   pair check, so a triple always wins when it fits."; "Width 1080 with ratios 1.0, 1.0, 1.0 gives
 *   height 360 and three widths of 360."
 * - "Narrow triples whose ratios add up to less than 1.5 are held at two-thirds of the screen width
 *   in height. The widest post takes whatever width the other two leave"; "On a tie the earlier
 *   post counts as the widest".
 * - "Two posts share a row when their ratios add up to at most 3.333… They also share one when the
 *   first is narrower than 1.5, even if the sum is larger. Example: 1.0 + 1.5 = 2.5 pairs, while
 *   2.0 + 2.0 = 4.0 puts the first post alone."; "width 1080 with ratios 1.5 and 1.0 gives height
 *   432 and widths 648 and 432"; "Width 1080 with ratios 1.0 and 3.0 gives height 324, a first
 *   width of 324 and a second of 756."
 * - getItemForMeasureSinglePost: below 1.5 a lone post is two-thirds of the width high.
 * - getPostCardListForMeasureSingleImages: "ratio 2.0 clamps to 16:9 and gives 607.5, ratio 0.5
 *   clamps to 3:4 and gives 1440, and ratio 1.0 gives 1080"; "One element or none goes to the
 *   single-image path, which returns an empty list for none."
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class AppDataTest {

    private static final double DELTA = 0.01;

    private static ImageEntity image(int width, int height) {
        ImageEntity image = new ImageEntity();
        image.width = width;
        image.height = height;
        return image;
    }

    private static PostCard post(int width, int height) {
        PostCard post = new PostCard();
        post.setType("post");
        post.setImages(new ArrayList<>(Collections.singletonList(image(width, height))));
        return post;
    }

    private static List<PostCard> posts(int... sizes) {
        List<PostCard> list = new ArrayList<>();
        for (int i = 0; i < sizes.length; i += 2) {
            list.add(post(sizes[i], sizes[i + 1]));
        }
        return list;
    }

    private static void assertRow(List<PostCard> row, double height, double... widths) {
        assertEquals(widths.length, row.size());
        for (int i = 0; i < widths.length; i++) {
            assertEquals(height, row.get(i).showHeight, DELTA);
            assertEquals(widths[i], row.get(i).showWidth, DELTA);
        }
    }

    @Test
    public void theFeedIsLaidOutInRowsThatFillTheWidth() {
        List<PostCard> feed = posts(500, 500, 800, 800, 300, 300, 600, 600);
        List<List<PostCard>> rows = AppData.inst().getPostCardListForMeasurePost(feed);

        assertEquals(2, rows.size());
        assertRow(rows.get(0), 360, 360, 360, 360);
        assertSame(feed.get(0), rows.get(0).get(0));
        // The fourth square stands alone: ratio 1.0 is under 1.5, so it is two-thirds high.
        assertRow(rows.get(1), 720, 1080);
        assertSame(feed.get(3), rows.get(1).get(0));
    }

    @Test
    public void aNarrowTripleIsTwoThirdsHighAndItsWidestPostTakesTheRest() {
        // Ratios 0.4, 0.5, 0.5: the first 0.5 is the widest, as ties go to the earlier post.
        List<List<PostCard>> rows = AppData.inst().getPostCardListForMeasurePost(
                posts(400, 1000, 500, 1000, 500, 1000));

        assertEquals(1, rows.size());
        assertRow(rows.get(0), 720, 288, 432, 360);
    }

    @Test
    public void twoPostsShareARowUnlessTheFirstIsWideAndTheSumTooLarge() {
        AppData data = AppData.inst();
        assertRow(data.getPostCardListForMeasurePost(posts(1500, 1000, 1000, 1000)).get(0), 432, 648, 432);
        // 1.0 + 3.0 passes 10/3, but the first is narrower than 1.5: 0.3 of the width high.
        assertRow(data.getPostCardListForMeasurePost(posts(1000, 1000, 3000, 1000)).get(0), 324, 324, 756);

        List<List<PostCard>> split = data.getPostCardListForMeasurePost(posts(2000, 1000, 2000, 1000));
        assertEquals(2, split.size());
        assertRow(split.get(0), 540, 1080);
        assertRow(split.get(1), 540, 1080);
    }

    @Test
    public void aPostWithoutImagesAtTheEndOfTheFeedIsLaidOutAsASquare() {
        List<PostCard> feed = posts(500, 500);
        PostCard empty = post(1, 1);
        empty.setImages(new ArrayList<ImageEntity>());
        feed.add(empty);

        assertRow(AppData.inst().getPostCardListForMeasurePost(feed).get(0), 540, 540, 540);
    }

    @Test
    public void aSingleImageIsFullWidthWithItsHeightHeldBetween3to4And16to9() {
        AppData data = AppData.inst();
        ImageEntity wide = image(2000, 1000);
        ImageEntity tall = image(500, 1000);
        ImageEntity square = image(700, 700);
        data.getPostCardListForMeasureImages(Collections.singletonList(wide));
        data.getPostCardListForMeasureImages(Collections.singletonList(tall));
        data.getPostCardListForMeasureImages(Collections.singletonList(square));

        assertEquals(607.5, wide.showHeight, DELTA);
        assertEquals(1440, tall.showHeight, DELTA);
        assertEquals(1080, square.showHeight, DELTA);
        assertEquals(1080, wide.showWidth, DELTA);
        assertTrue(data.getPostCardListForMeasureImages(new ArrayList<ImageEntity>()).isEmpty());
    }
}
