package com.ss.android.evvidex.common.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class AllScreenUtils {

    /** A device whose screen is taller than 1.97 times its width (18.5:9 and longer). */
    public static boolean isAllScreenDevice(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        float width = Math.min(point.x, point.y);
        float height = Math.max(point.x, point.y);
        return width > 0 && height / width >= 1.97f;
    }
}
