package com.bytedance.ies.geckoclient;

import android.util.Log;

/**
 * Gecko's log: debug lines only after debug() turned them on; errors always.
 */
class GLog {
    private static final String TAG = "gecko-debug-tag";
    private static volatile boolean sDebug;

    static void debug() {
        sDebug = true;
    }

    static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}
