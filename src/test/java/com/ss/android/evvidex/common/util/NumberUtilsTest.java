package com.ss.android.evvidex.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Showing a count (views, likes): NumberUtils.parseToString writes counts from 9999 up in units of
 * ten thousand with a "w"; divide rounds half up to the scale.
 *
 * Rule comments covered (NumberUtils):
 * - formatPretty: "From 9999 up the count shows in units of ten thousand with a w suffix. With
 *   DEFAULT, 12345 gives "1.2w" and 9999 rounds to "1.0w"."
 * - divide: "divide(1.0, 3.0, 2) gives 0.33, and a zero v2 throws."
 */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void countsFrom9999UpShowInTenThousands() {
        assertEquals("9998", NumberUtils.INSTANCE.parseToString(9998));
        assertEquals("1.0w", NumberUtils.INSTANCE.parseToString(9999));
        assertEquals("1.2w", NumberUtils.INSTANCE.parseToString(12345));
    }

    @Test(expected = ArithmeticException.class)
    public void divideRoundsHalfUpToTheScaleAndRefusesZero() {
        assertEquals(0.67, NumberUtils.INSTANCE.divide(2.0, 3.0, 2), 0.0);
        NumberUtils.INSTANCE.divide(1.0, 0.0, 2);
    }
}
