// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.dynamiclog;

import android.content.Context;

import org.json.JSONObject;

public final class DYLogClient {
    private static boolean forceDisable;
    private static boolean methodTrace;

    private DYLogClient() {
    }

    public static void init(Context context, JSONObject headerInfo) {
    }

    public static void setForseDisable(boolean disable) {
        forceDisable = disable;
    }

    public static void enableMethodTrace(boolean enable) {
        methodTrace = enable;
    }
}
