// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.Logger): writes to android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    /**
     * Fixed at WARN here with no setter, so d and i never log.
     */
    private static final int level = Log.WARN;

    public static boolean debug() {
        return level <= Log.DEBUG;
    }

    public static void d(String tag, String msg) {
        if (debug()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (level <= Log.INFO) Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
