package com.ss.android.evvidex.common.view.explore.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ViewLogUtils {

    /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
