// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing; the device is registered locally (TeaAgent).
package com.ss.android.tea.common.applog;

public final class AppLog {
    private static long userId;

    public interface ConfigUpdateListener {
        void onConfigUpdate();
    }

    private AppLog() {
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static long getUserId() {
        return userId;
    }
}
