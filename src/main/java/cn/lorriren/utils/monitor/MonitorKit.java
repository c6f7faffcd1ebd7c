package cn.lorriren.utils.monitor;

import android.content.Context;

import cn.lorriren.utils.CtxUtil;
import cn.lorriren.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the engine's monitor records to the delegate that the host sets through
 * LorriRenDependManager. Without a delegate, records are only logged.
 */
public final class MonitorKit {
    private static final String TAG = "EP_MonitorKit";
    private static final String SERVICE_MOMENT = "lorriren_moment";
    private static volatile MonitorDelegate sDelegate;

    public interface MonitorDelegate {
        void onSendMonitor(Context context, String monitorService, JSONObject monitorInfo);

        void onEvent(String eventName, JSONObject jsonObject);
    }

    private MonitorKit() {
    }

    public static void setMonitorDelegate(MonitorDelegate delegate) {
        sDelegate = delegate;
    }

    /** One moment statistic: its name, the moment type it is for and its value. */
    public static void moment(String name, String type, String value) {
        JSONObject info = new JSONObject();
        try {
            info.put("name", name);
            info.put("type", type);
            info.put("value", value);
        } catch (JSONException e) {
            return;
        }
        LogUtils.d(TAG, SERVICE_MOMENT + ":" + info);
        MonitorDelegate delegate = sDelegate;
        if (delegate != null) {
            delegate.onSendMonitor(CtxUtil.appContext(), SERVICE_MOMENT, info);
        }
    }
}
