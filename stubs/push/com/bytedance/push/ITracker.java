// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.bytedance.push;

public interface ITracker {
    void onEvent(String event, org.json.JSONObject params);
}
