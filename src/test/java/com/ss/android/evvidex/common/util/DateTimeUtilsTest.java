package com.ss.android.evvidex.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Showing when something was posted and how long a clip runs: DateTimeUtils.formatPretty gives the
 * age in words, parseTimeDuration a "mm:ss" length.
 *
 * Rule comments covered (DateTimeUtils):
 * - formatPretty: "d is the age in whole seconds. A datetime in the future gives a negative d and
 *   lands here. For example, 90 s gives 1分钟前 and 7,200 s gives 2小时前."; up to ten days in
 *   days, from a year in years, the date in between.
 * - floor: "Rounds toward negative infinity before dropping the fraction".
 * - parseTimeDuration: "Minutes are not capped at 59. For example, 125,000 ms gives "02:05" and
 *   3,600,000 ms gives "60:00"."
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private static Date ago(long seconds) {
        return new Date(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void thePostTimeShowsAsAnAgeInWordsOrADate() {
        assertEquals("刚刚", DateTimeUtils.formatPretty(ago(5)));
        assertEquals("刚刚", DateTimeUtils.formatPretty(ago(-3600)));
        assertEquals("30秒前", DateTimeUtils.formatPretty(ago(30)));
        assertEquals("1分钟前", DateTimeUtils.formatPretty(ago(90)));
        assertEquals("2小时前", DateTimeUtils.formatPretty(ago(7200)));
        assertEquals("3天前", DateTimeUtils.formatPretty(ago(3 * 86400 + 60)));
        Date month = ago(30L * 86400);
        assertEquals(DateTimeUtils.DATE.format(month), DateTimeUtils.formatPretty(month));
        assertEquals("1年前", DateTimeUtils.formatPretty(ago(400L * 86400)));
    }

    @Test
    public void aClipLengthIsMinutesAndSecondsWithMinutesUncapped() {
        assertEquals("00:09", DateTimeUtils.INSTANCE.parseTimeDuration(9_999));
        assertEquals("60:00", DateTimeUtils.INSTANCE.parseTimeDuration(3_600_000));
    }
}
