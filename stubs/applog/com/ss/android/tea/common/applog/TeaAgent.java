// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing and no device is registered.
package com.ss.android.tea.common.applog;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** With no device-register server, no device or install id is ever assigned: those stay null. */
public final class TeaAgent {
    private static TeaConfig config;
    private static AppLog.ConfigUpdateListener configUpdateListener;
    private static String userUniqueId;
    private static final Map<String, Object> headerInfo = new HashMap<>();

    private TeaAgent() {
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
    }

    public static void setConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }

    public static String getServerDeviceId() {
        return null;
    }

    public static String getInstallId() {
        return null;
    }

    /** Puts the ids it has into the map: none without a server. */
    public static void getSSIDs(Map<String, String> map) {
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setHeaderInfo(Map<String, Object> info) {
        headerInfo.clear();
        if (info != null) headerInfo.putAll(info);
    }

    public static void onActivityCreate(Activity activity) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
