// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.framwork.core.trace;

public final class TraceLogUtils {
    private TraceLogUtils() {
    }

    /** No trace log is written here, so there is none to upload. */
    public static void uploadTraceLog() {
    }
}
