// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.monitor.config;

public final class MonitorConfigure {
    private static IMonitorConfigure commonConfig;

    private MonitorConfigure() {
    }

    public static void setCommonConfig(IMonitorConfigure config) {
        commonConfig = config;
    }

    public static IMonitorConfigure getCommonConfig() {
        return commonConfig;
    }
}
