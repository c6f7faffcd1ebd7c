package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Typing a withdrawal amount: the reward page's field takes DecimalInputFilter(1000, false), which
 * lets through only what keeps the text a number of at most 1000 with two decimals.
 * filter() gives back the typed text when it is let through and "" when it is refused.
 *
 * Rule comments covered (DecimalInputFilter):
 * - "Both settings are static, so constructing any instance overwrites them for every existing
 *   instance." (each filter here is used right after it is made)
 * - "Once the text has a dot, a second one is rejected."
 * - "Allows at most two digits after the point. "12.3" accepts one more, and "12.34" rejects any
 *   more."
 * - "An empty field cannot start with "."."; a leading "0" only when allowLeadingZero.
 * - "When the text is exactly "0", only "." may be added, so "05" cannot form."
 * - "The edit reaches the end, so it is treated as appending. For example, with max 100, "10" plus
 *   "1" gives 101 and is rejected."; an edit inside the text is checked with the text inserted.
 */
@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    /** Types text at the end of dest. */
    private static CharSequence type(DecimalInputFilter filter, String dest, String text) {
        return insert(filter, dest, dest.length(), text);
    }

    private static CharSequence insert(DecimalInputFilter filter, String dest, int at, String text) {
        return filter.filter(text, 0, text.length(), new SpannableStringBuilder(dest), at, at);
    }

    @Test
    public void aWithdrawalAmountTakesDigitsUpTo1000WithTwoDecimals() {
        DecimalInputFilter filter = new DecimalInputFilter(1000, false);
        assertEquals("5", type(filter, "", "5").toString());
        assertEquals("4", type(filter, "12.3", "4").toString());
        assertEquals("0", type(filter, "100", "0").toString());
        assertEquals("", type(filter, "12.34", "5").toString());
        assertEquals("", type(filter, "100", "1").toString());
        assertEquals("", type(filter, "12", "a").toString());
    }

    @Test
    public void dotsZerosAndEditsInsideTheText() {
        DecimalInputFilter noLeadingZero = new DecimalInputFilter(1000, false);
        assertEquals("", type(noLeadingZero, "", ".").toString());
        assertEquals("", type(noLeadingZero, "", "0").toString());
        assertEquals("", type(noLeadingZero, "1.5", ".").toString());
        assertEquals("", insert(noLeadingZero, "1.5", 0, "0").toString());
        // "15" with "0" put between its digits is 105; "150" with "9" put in front is 9150.
        assertEquals("0", insert(noLeadingZero, "15", 1, "0").toString());
        assertEquals("", insert(noLeadingZero, "150", 0, "9").toString());

        DecimalInputFilter leadingZero = new DecimalInputFilter(1000, true);
        assertEquals("0", type(leadingZero, "", "0").toString());
        assertEquals("", type(leadingZero, "0", "5").toString());
        assertEquals(".", type(leadingZero, "0", ".").toString());
    }

    @Test
    public void pastingOrReplacingTheWholeTextIsCheckedAsTheNewText() {
        DecimalInputFilter filter = new DecimalInputFilter(1000, false);
        // "500" all selected and replaced by "9" gives 9; "2." with "1.5" pasted is no number.
        assertEquals("9", filter.filter("9", 0, 1, new SpannableStringBuilder("500"), 0, 3).toString());
        assertEquals("", type(filter, "2.", "1.5").toString());
    }
}
