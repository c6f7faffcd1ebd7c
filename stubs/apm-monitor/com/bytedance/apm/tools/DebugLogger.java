// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.apm.tools;

import android.util.Log;

public final class DebugLogger {
    public static final String TAG_EVENT = "apm_event";
    public static final String TAG_PERF = "apm_perf";
    public static final String TAG_SETTING = "apm_setting";
    public static final String TAG_UI_ACTION = "apm_ui_action";

    private DebugLogger() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
