// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.entity;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.Map;

public class Header {
    private final JSONObject json = new JSONObject();

    public static Header createHeader(Context context) {
        Header header = new Header();
        header.put("os", "Android");
        header.put("os_version", Build.VERSION.RELEASE);
        header.put("os_api", Build.VERSION.SDK_INT);
        header.put("device_model", Build.MODEL);
        header.put("device_brand", Build.BRAND);
        if (context != null) header.put("package", context.getPackageName());
        return header;
    }

    public Header put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public void expandHeader(Map<String, Object> params) {
        if (params == null) return;
        for (Map.Entry<String, Object> e : params.entrySet()) put(e.getKey(), e.getValue());
    }

    public Header setDeviceId(String deviceId) {
        return put("device_id", deviceId);
    }

    public Header setUserId(long userId) {
        return put("user_id", userId);
    }

    public JSONObject getHeaderJson() {
        return json;
    }
}
