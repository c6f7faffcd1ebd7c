// Stand-in for ByteDance's common library (com.ss.android.common.util.ToolUtils).
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

public class ToolUtils {
    /** The package's launcher intent, brought to the front as a new task; null when it has none. */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return null;
        if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
