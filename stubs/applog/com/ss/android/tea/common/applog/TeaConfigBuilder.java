// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing; the device is registered locally (TeaAgent).
package com.ss.android.tea.common.applog;

import android.content.Context;

public final class TeaConfigBuilder {
    private final Context context;
    private String appName;
    private String channel;
    private int aid;

    private TeaConfigBuilder(Context context) {
        this.context = context;
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder(context);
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
        return new TeaConfig(context, appName, channel, aid);
    }
}
