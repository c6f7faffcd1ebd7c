// Stand-in for the ByteDance push SDK (com.bytedance.push, com.ss.android.pushmanager), not served: there is no push
// service here, so it keeps its settings and delivers nothing.
package com.bytedance.push;

import android.content.Context;

import java.util.Map;

public final class BDPush {
    private static final Service SERVICE = new Service();

    private BDPush() {
    }

    public static void initOnApplication(Context context, int aid, String channel) {
    }

    public static Service getService() {
        return SERVICE;
    }

    public static final class Service {
        private OnPushClickListener onPushClickListener;
        private ITracker tracker;

        public void enableRedBadgeWithDefaultStrategy(Context context, boolean enable) {
        }

        public void setOnPushClickListener(OnPushClickListener listener) {
            this.onPushClickListener = listener;
        }

        public void setOnTrackCallback(ITracker tracker) {
            this.tracker = tracker;
        }

        public void handleAppLogUpdate(Context context, Map<String, String> ssids) {
        }
    }
}
