// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import org.json.JSONObject;

public final class Storage {
    private Storage() {
    }

    /** Free and total bytes of the app's data partition. */
    public static JSONObject getStorageData(Context context) {
        JSONObject out = new JSONObject();
        try {
            StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
            out.put("inner_free", fs.getAvailableBytes());
            out.put("inner_total", fs.getTotalBytes());
        } catch (Exception ignored) {
        }
        return out;
    }
}
