// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.UIUtils): screen and unit helpers.
package com.bytedance.common.utility;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

public class UIUtils {

    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** "height*width" in pixels. */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels + "*" + dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) return 0;
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void displayToastWithIcon(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, context.getString(textRes));
    }

    public static void displayToastWithIcon(Context context, int iconRes, String text) {
        // iconRes is ignored here: the toast shows only the text, centered.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
