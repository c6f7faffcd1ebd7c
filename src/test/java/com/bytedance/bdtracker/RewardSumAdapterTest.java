package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the reward page offers preset amounts, kept in hundredths and shown in whole units; a tapped
 * amount, even one of 0, is the one selected.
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

    @Test
    public void tappingAnAmountOfZeroSelectsItsOwnRow() {
        RewardSumAdapter adapter = new RewardSumAdapter(RuntimeEnvironment.getApplication(), v -> { }, -1);
        adapter.setList(Arrays.asList(0, 500));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        CheckBox row = (CheckBox) adapter.getView(0, null, parent);
        row.performClick();
        assertTrue(((CheckBox) adapter.getView(0, row, parent)).isChecked());
    }
}
