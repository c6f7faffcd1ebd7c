// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.framwork.core.trace;

import android.content.Context;

import org.json.JSONObject;

public final class TraceManager {
    private static final TraceManager INSTANCE = new TraceManager();
    private JSONObject headerInfo;
    private long fileLimitedSize;

    private TraceManager() {
    }

    public static void initTraceLog(Context context) {
    }

    public static void initTraceLog(Context context, long fileLimitedSize) {
        INSTANCE.fileLimitedSize = fileLimitedSize;
    }

    public static TraceManager getTraceManager() {
        return INSTANCE;
    }

    public void setHeaderInfo(JSONObject headerInfo) {
        this.headerInfo = headerInfo;
    }
}
