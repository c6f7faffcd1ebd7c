// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.ss.android.pushmanager.client;

import android.content.Context;

public final class MessageLogClientManager {
    private MessageLogClientManager() {
    }

    public static void end(Context context) {
    }
}
