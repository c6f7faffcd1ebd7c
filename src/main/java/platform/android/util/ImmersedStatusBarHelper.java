package platform.android.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import platform.share.R;

/**
 * Lets a page draw under the status bar: the bar becomes transparent and a view of the bar's
 * height, laid over the top of the window, gives it its colour.
 */
public class ImmersedStatusBarHelper {
    private static final String STATUS_VIEW_TAG = "immersed_status_bar_view";

    /**
     * Shows the colour (alpha, red, green, blue) over the status bar.
     */
    public static void addTranslucentView(Activity activity, int alpha, int red, int green, int blue) {
        transparentStatusBar(activity);
        statusView(activity).setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

    /**
     * Colours the status bar itself, darkened by statusBarAlpha (0 keeps the colour).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - statusBarAlpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }

    /**
     * For a page whose image runs under the status bar: the bar gets a black veil of the given
     * alpha, and needOffsetView (a title bar, may be null) moves down by the bar's height, once.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        addTranslucentView(activity, alpha, 0, 0, 0);
        if (needOffsetView != null && needOffsetView.getTag(R.id.immersed_status_bar_offset) == null) {
            ViewGroup.LayoutParams params = needOffsetView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += statusBarHeight(activity);
                needOffsetView.setLayoutParams(params);
            }
            needOffsetView.setTag(R.id.immersed_status_bar_offset, true);
        }
    }

    /**
     * The same with no veil, for pages whose fragments handle the bar themselves.
     */
    public static void setTranslucentForImageViewInFragment(Activity activity, View needOffsetView) {
        setTranslucentForImageView(activity, 0, needOffsetView);
    }

    private static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    private static View statusView(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View view = decor.findViewWithTag(STATUS_VIEW_TAG);
        if (view == null) {
            view = new View(activity);
            view.setTag(STATUS_VIEW_TAG);
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight(activity)));
        }
        return view;
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
