package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the reward page offers preset amounts, kept in hundredths and shown in whole units.
 *
 * Rule comment covered (RewardSumAdapter.formatPrice): "Returns "" for 0 or negative values.
 * Otherwise it returns whole units with the remainder dropped. For example, 1200 gives "12" and
 * 1250 also gives "12"."
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSumAdapterTest {

    @Test
    public void amountsShowInWholeUnitsAndNothingForZeroOrLess() {
        assertEquals("12", RewardSumAdapter.formatPrice(1200));
        assertEquals("12", RewardSumAdapter.formatPrice(1250));
        assertEquals("", RewardSumAdapter.formatPrice(0));
    }
}
