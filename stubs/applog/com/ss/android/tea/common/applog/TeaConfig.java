// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing and no device is registered.
package com.ss.android.tea.common.applog;

public final class TeaConfig {
    public final String appName;
    public final String channel;
    public final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
