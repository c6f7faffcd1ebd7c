// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.stack;

public final class ExceptionMonitor {
    private static String uploadUrl;

    private ExceptionMonitor() {
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }
}
