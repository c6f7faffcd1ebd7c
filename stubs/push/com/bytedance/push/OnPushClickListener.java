// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.bytedance.push;

import android.content.Context;

import org.json.JSONObject;

public interface OnPushClickListener {
    JSONObject onClickPush(Context context, int from, JSONObject message);
}
