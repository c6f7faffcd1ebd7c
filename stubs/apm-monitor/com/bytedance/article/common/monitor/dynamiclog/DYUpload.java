// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.dynamiclog;

public final class DYUpload {
    private DYUpload() {
    }

    public static void uploadDynamicLogFiles(String filePattern) {
    }
}
