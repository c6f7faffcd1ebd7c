// Stand-in for the Weibo SDK's UIUtils (com.sina.weibo.sdk.utils), not served: dp to pixels.
package com.sina.weibo.sdk.utils;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    public static int dip2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
