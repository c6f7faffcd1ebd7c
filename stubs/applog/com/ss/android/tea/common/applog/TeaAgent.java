// Stand-in for the AppLog analytics SDK (com.ss.android.tea.common, com.bytedance.tea.common), not served: there is
// no analytics server here, so events are kept from nothing; the device is registered locally (TeaAgent).
package com.ss.android.tea.common.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * With no device-register server, registration happens here: the first start assigns the device
 * and install ids (random numbers, kept in the SDK's own preferences), and every start hands them
 * to the config listener the app set, as a finished registration does.
 */
public final class TeaAgent {
    private static TeaConfig config;
    private static AppLog.ConfigUpdateListener configUpdateListener;
    private static String deviceId;
    private static String installId;
    private static String userUniqueId;
    private static final Map<String, Object> headerInfo = new HashMap<>();

    private TeaAgent() {
    }

    public static void init(TeaConfig teaConfig) {
        config = teaConfig;
        SharedPreferences ids = teaConfig.context.getSharedPreferences("applog_device_register", Context.MODE_PRIVATE);
        if (!ids.contains("device_id")) {
            SecureRandom random = new SecureRandom();
            ids.edit().putString("device_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
                    .putString("install_id", String.valueOf(random.nextLong() & Long.MAX_VALUE)).commit();
        }
        deviceId = ids.getString("device_id", null);
        installId = ids.getString("install_id", null);
        if (configUpdateListener != null) configUpdateListener.onConfigUpdate();
    }

    public static void setConfigUpdateListener(AppLog.ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }

    public static String getServerDeviceId() {
        return deviceId;
    }

    public static String getInstallId() {
        return installId;
    }

    /** Puts the ids it has into the map. */
    public static void getSSIDs(Map<String, String> map) {
        if (deviceId != null) map.put("device_id", deviceId);
        if (installId != null) map.put("install_id", installId);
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
