package com.ss.android.evvidex.detail.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.IntentUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: tapping a picture opens the full-screen preview at that picture
 * (IntentUtils.startImagePreViewActivity starts ImagePreviewActivity).
 *
 * Rule comments covered (ImagePreviewActivity): "Full-screen pager over the URLs in the
 * "image_list" extra, opened at "current_position", which is 0 when absent."; "An empty list
 * closes the screen instead of showing an empty pager."
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ImagePreviewActivity open(ArrayList<String> urls, int position) {
        IntentUtils.startImagePreViewActivity(app, urls, position, "page_detail");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
    }

    @Test
    public void thePreviewOpensAtTheTappedPictureAndAnEmptyListClosesIt() {
        ImagePreviewActivity preview = open(new ArrayList<>(Arrays.asList(
                "file:///missing/a.jpg", "file:///missing/b.jpg", "file:///missing/c.jpg")), 2);
        ViewPager pager = preview.findViewById(R.id.content_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        assertTrue(open(new ArrayList<>(), 0).isFinishing());
    }
}
