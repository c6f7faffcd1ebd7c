// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash.entity;

import android.content.Context;

import com.bytedance.crash.runtime.ActivityDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

/** One crash record, as JSON. */
public class CrashBody {
    private final JSONObject json;

    public CrashBody() {
        this(new JSONObject());
    }

    public CrashBody(JSONObject json) {
        this.json = json;
    }

    public static CrashBody wrapLaunch(Context context, Thread thread, Throwable throwable) {
        CrashBody body = new CrashBody();
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        body.put("data", sw.toString());
        body.put("crash_time", System.currentTimeMillis());
        body.put("crash_thread_name", thread == null ? "" : thread.getName());
        body.put("event_type", "start_crash");
        return body;
    }

    public CrashBody put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setHeader(Header header) {
        put("header", header.getHeaderJson());
    }

    public void setActivityTrace(ActivityDataManager manager) {
        put("activity_trace", manager.getActivityTrace());
    }

    public void setAppStartTime(long time) {
        put("app_start_time", time);
    }

    public void setPluginInfo(Map<String, Integer> plugins) {
        if (plugins != null) put("plugin_info", new JSONObject(plugins));
    }

    public void setPatchInfo(List<String> patches) {
        if (patches != null) put("patch_info", new JSONArray(patches));
    }

    public void setStorageInfo(JSONObject storage) {
        put("storage", storage);
    }

    public void setLogcatInfo(List<String> lines) {
        if (lines != null) put("logcat", new JSONArray(lines));
    }

    public void setSessionId(String sessionId) {
        put("session_id", sessionId);
    }

    public void setFilters(Map<String, String> tags) {
        if (tags != null && !tags.isEmpty()) put("filters", new JSONObject(tags));
    }
}
