// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.ss.android.pushmanager.client;

import android.content.Context;

/** Keeps the app's push settings; with no push service they change nothing else. */
public final class PushSettingManager {
    private static final PushSettingManager INSTANCE = new PushSettingManager();

    private boolean pushEnabled = true;

    private PushSettingManager() {
    }

    public static PushSettingManager getInstance() {
        return INSTANCE;
    }

    public void notifyPushEnableChange(Context context, boolean enabled) {
        pushEnabled = enabled;
    }

    public void notifyAllowNetwork(Context context, boolean allow) {
    }

    public void notifyUninstallQuestionUrl(Context context, String url) {
    }

    public void notifyShutPushOnStopService(Context context, boolean shut) {
    }

    public void notifyAllowPushJobService(Context context, boolean allow) {
    }

    public void notifyAllowPushDaemonMonitor(Context context, boolean allow) {
    }

    public void notifyAllowOffAlive(Context context, boolean allow) {
    }
}
