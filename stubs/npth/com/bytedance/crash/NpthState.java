// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash;

import android.content.Context;

import com.bytedance.crash.runtime.CommonParams;
import com.bytedance.crash.runtime.ConfigManager;

public final class NpthState {
    private static Context sContext;
    private static CommonParams sCommonParams;
    private static final ConfigManager sConfigManager = new ConfigManager();
    private static long sAppStartTime;

    private NpthState() {
    }

    static void init(Context context, ICommonParams params) {
        sContext = context;
        sCommonParams = new CommonParams(context, params);
        sAppStartTime = System.currentTimeMillis();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static CommonParams getCommonParams() {
        return sCommonParams;
    }

    public static ConfigManager getConfigManager() {
        return sConfigManager;
    }

    public static long getAppStartTime() {
        return sAppStartTime;
    }
}
