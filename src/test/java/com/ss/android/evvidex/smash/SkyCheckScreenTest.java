package com.ss.android.evvidex.smash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.ss.android.evvidex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sky check screen: tapping the check asks SkyImageHelper whether the sample image holds sky
 * and labels the answer. With no sky templates loaded the answer is no.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyCheckScreenTest {

    @Test
    public void anImageWithoutSkyIsLabelledSo() {
        SmashTestActivity activity = Robolectric.buildActivity(SmashTestActivity.class).setup().get();
        activity.findViewById(R.id.bt_sky_check).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("不包含天空", ((TextView) activity.findViewById(R.id.sample_text)).getText().toString());
        assertFalse(activity.updateSkyState());
    }
}
