// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.article.common.monitor.block;

public final class BlockMonitor {
    private static final BlockMonitor INSTANCE = new BlockMonitor();
    private static String uploadUrl;
    private boolean started;

    private BlockMonitor() {
    }

    public static BlockMonitor getInstance() {
        return INSTANCE;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public void startMonitor() {
        started = true;
    }
}
