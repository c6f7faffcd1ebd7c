/*
 * Mixes each ARGB channel separately between two fixed colours, so alpha fades along with the hue.
 */
package com.ss.android.evvidex.common.util;

import android.graphics.Color;

/** A colour between two colours, by a fraction 0..1. */
public class LinearGradientUtil {

    private final int mStartColor;
    private final int mEndColor;

    public LinearGradientUtil(int startColor, int endColor) {
        mStartColor = startColor;
        mEndColor = endColor;
    }

    public int getColor(float ratio) {
        // The ratio is clamped, so values below 0 give the start colour and values above 1 give
        // the end colour.
        float r = Math.max(0f, Math.min(1f, ratio));
        return Color.argb(mix(Color.alpha(mStartColor), Color.alpha(mEndColor), r),
                mix(Color.red(mStartColor), Color.red(mEndColor), r),
                mix(Color.green(mStartColor), Color.green(mEndColor), r),
                mix(Color.blue(mStartColor), Color.blue(mEndColor), r));
    }

    private static int mix(int start, int end, float ratio) {
        // The cast truncates toward zero: alpha from 0 to 255 at ratio 0.5 gives 127.5, stored as
        // 127.
        return (int) (start + (end - start) * ratio);
    }
}
