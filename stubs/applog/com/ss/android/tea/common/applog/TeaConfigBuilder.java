// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing and no device is registered.
package com.ss.android.tea.common.applog;

import android.content.Context;

public final class TeaConfigBuilder {
    private String appName;
    private String channel;
    private int aid;

    private TeaConfigBuilder() {
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(appName, channel, aid);
    }
}
