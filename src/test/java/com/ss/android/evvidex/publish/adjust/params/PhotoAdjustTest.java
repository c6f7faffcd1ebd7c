/*
 * Checks two photo-adjust parameter objects, RotateCropParam and HSLParam, through the lifecycle
 * they share. confirm() keeps the current values as a restore point, cancel() returns to that
 * point, and reset() clears back to the defaults, after which active() is false. toFilterParam()
 * turns slider progress into the arguments passed to the filter; the expected numbers below pin
 * that mapping.
 */
package com.ss.android.evvidex.publish.adjust.params;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Adjusting a photo in the filter editor: turning and tilting it (RotateCropParam) and shifting
 * one colour's hue, saturation and brightness (HSLParam), with the panel's confirm and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAdjustTest {

    @Test
    public void turningStepsByQuarterTurnsAndCancelGoesBackToTheConfirmedTurn() {
        // A new param starts at direction 0 and is not active.
        RotateCropParam param = new RotateCropParam();
        assertFalse(param.active());

        // Each call adds 90 modulo 360: 0 → 90 → 180 → 270 → 0.
        param.nextDirection();
        assertEquals(90, param.getDirection());
        assertTrue(param.active());
        param.nextDirection();
        param.nextDirection();
        assertEquals(270, param.getDirection());
        param.nextDirection();
        assertEquals(0, param.getDirection());

        // 90 is confirmed and then turned on to 180; cancel goes back to 90, and getChanged stays
        // true afterwards.
        param.nextDirection();
        param.confirm();
        param.nextDirection();
        assertEquals(180, param.getDirection());
        param.cancel();
        assertEquals(90, param.getDirection());
        assertTrue(param.getChanged());
        // The next turn goes on from the restored direction.
        param.nextDirection();
        assertEquals(180, param.getDirection());

        // After reset the turns start from 0 again.
        param.reset();
        assertEquals(0, param.getDirection());
        param.nextDirection();
        assertEquals(90, param.getDirection());
    }

    @Test
    public void cancelAfterTurningBringsBackTheConfirmedCropArea() {
        RotateCropParam param = new RotateCropParam();
        // The crop rectangle is given in fractions of the picture.
        param.setShowRectF(new SerializableRectF(0.1f, 0.2f, 0.5f, 0.6f));
        param.confirm();
        // Turning and cancelling twice shows that a cancel leaves the confirmed rectangle and
        // direction in place for the next cancel.
        for (int i = 0; i < 2; i++) {
            param.nextDirection();
            param.cancel();
            SerializableRectF shown = param.getShowRectF();
            assertEquals(0, param.getDirection());
            assertArrayEquals(new float[]{0.1f, 0.2f, 0.5f, 0.6f},
                    new float[]{shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom()}, 0.0001f);
        }
    }

    @Test
    public void theTiltSliderMapsOntoPlusMinus45Degrees() {
        RotateCropParam param = new RotateCropParam();
        // Tilt degrees are progress × 45 / 100, so 50 gives 22.5 and -100 gives -45.
        param.setProgress(50);
        assertEquals(22.5f, (Float) param.toFilterParam()[0], 0.001f);
        param.setProgress(-100);
        assertEquals(-45f, (Float) param.toFilterParam()[0], 0.001f);
        assertTrue(param.active());
    }

    @Test
    public void aColoursSlidersMapOntoHueSaturationAndBrightness() {
        // Rows of hslProgress are colours and columns are hue, saturation and brightness; row 2
        // gets saturation -100 and brightness 100.
        HSLParam param = new HSLParam();
        param.getHslProgress()[2][1] = -100;
        param.getHslProgress()[2][2] = 100;
        assertTrue(param.active());

        // Eight entries, one float triple per colour. Row 2 maps to {0, 0, 1.2}: saturation -100
        // becomes factor 0 and brightness 100 becomes 1.2. The untouched row 0 gives the neutral
        // {0, 1, 1}.
        Object[] values = param.toFilterParam();
        assertEquals(8, values.length);
        assertArrayEquals(new float[]{0f, 0f, 1.2f}, (float[]) values[2], 0.0001f);
        assertArrayEquals(new float[]{0f, 1f, 1f}, (float[]) values[0], 0.0001f);

        // Two cells are changed after confirm; cancel must restore both, -100 and 0.
        param.confirm();
        param.getHslProgress()[2][1] = 40;
        param.getHslProgress()[5][0] = 10;
        param.cancel();
        assertEquals(-100, param.getHslProgress()[2][1]);
        assertEquals(0, param.getHslProgress()[5][0]);

        // reset zeroes every cell, so nothing is active.
        param.reset();
        assertFalse(param.active());
    }
}
