package com.ss.android.evvidex.common.util;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.ss.android.evvidex.application.EvviDexApplication;

/**
 * Display cutout (notch) sizes. Without a window to ask, the status bar height stands for the
 * notch, since a notch lies within it.
 */
public class NotchUtils {

    public static boolean hasNotch(Context context) {
        return getNotchHeight(context) > 0;
    }

    /** Huawei devices report their notch through the same cutout API on API 28+. */
    public static boolean isHwHasNotch(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && hasNotch(context);
    }

    public static int getNotchHeight(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        if (context instanceof android.app.Activity) {
            WindowInsets insets = ((android.app.Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                return cutout == null ? 0 : cutout.getSafeInsetTop();
            }
        }
        return 0;
    }

    /** The status bar height, which holds any notch. */
    public static int getNotAcurateNotchHeight() {
        return ScreenUtil.getStatusBarHeight(EvviDexApplication.instance());
    }
}
