package com.ss.android.evvidex.common.util;

import android.content.Context;

public class DataTools {

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
