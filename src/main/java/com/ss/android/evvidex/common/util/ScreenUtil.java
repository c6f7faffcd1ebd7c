package com.ss.android.evvidex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.android.evvidex.application.EvviDexApplication;

/**
 * Screen sizes and the status bar look. The no-argument sizes are the application's screen.
 */
public class ScreenUtil {

    public static int getScreen_width() {
        return getScreenWidth(EvviDexApplication.instance());
    }

    public static int getScreen_Height() {
        return getScreenHeight(EvviDexApplication.instance());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The full height of the display, bars included. */
    public static int getFullActivityHeight() {
        Context context = EvviDexApplication.instance();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar height when it takes room on the screen, else 0. */
    public static int getNavigationBarHeightIfShow(Activity activity) {
        if (activity == null) {
            return 0;
        }
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        return Math.max(0, real.heightPixels - shown.heightPixels);
    }

    /** Light (white) or dark (black) status bar, icons in the contrasting colour. */
    public static void updateTitleBarAnimation(Activity activity, boolean light) {
        if (light) {
            updateTitleBarAnimation(activity, 0xFF, 0xFF);
        } else {
            setStatusBar(activity, Color.BLACK, false);
        }
    }

    /** A white status bar of the given alpha, with dark icons. */
    public static void updateTitleBarAnimation(Activity activity, int alpha) {
        updateTitleBarAnimation(activity, alpha, 0xFF);
    }

    /** A grey status bar of the given alpha and grey level, with dark icons. */
    public static void updateTitleBarAnimation(Activity activity, int alpha, int grey) {
        setStatusBar(activity, Color.argb(alpha, grey, grey, grey), true);
    }

    private static void setStatusBar(Activity activity, int color, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
