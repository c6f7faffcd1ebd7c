// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.monitor.cloudmessage;

import android.content.Context;

import com.monitor.cloudmessage.callback.IMonitorLogConsumer;

/** Keeps the log consumer; with no monitor server, cloud commands carry nothing to run. */
public final class CloudMessageManager {
    private static final CloudMessageManager INSTANCE = new CloudMessageManager();
    private static IMonitorLogConsumer logConsumer;

    private CloudMessageManager() {
    }

    public static CloudMessageManager getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
    }

    public static void setMonitorLogConsumerSafely(IMonitorLogConsumer consumer) {
        logConsumer = consumer;
    }

    public boolean isFetchDataWithSocket() {
        return false;
    }

    public void handleCloudMessage(String command) {
    }
}
