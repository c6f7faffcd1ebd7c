package com.ss.android.evvidex.common.view;

import android.content.res.Resources;

public class HeaderViewPagerUtil {

    /** How far the header scrolls less than its height: the title bar (48dp) and status bar. */
    public static int getTopOffset(Resources resources) {
        int statusBar = 0;
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = resources.getDimensionPixelSize(id);
        }
        return (int) (48 * resources.getDisplayMetrics().density + 0.5f) + statusBar;
    }
}
