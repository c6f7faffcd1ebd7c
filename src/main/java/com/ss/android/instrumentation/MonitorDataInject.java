/*
 * Reports network transaction results and launch durations through static MonitorUtils calls,
 * catching only JSON errors.
 */
package com.ss.android.instrumentation;

import com.bytedance.framwork.core.monitor.MonitorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorDataInject {
    private static AndroidAgentLog log = AndroidAgentLog.getAgent();

    /**
     * The exception message is sent as its own argument and, when it is non-null, also inside an
     * extra object under exceptionMsg; with no message, extra is passed as null.
     */
    public static void inject(String link, TransactionData transactionData) {
        try {
            JSONObject extra = null;
            String exception = transactionData.getExceptionMsg();

            if (exception != null) {
                extra = new JSONObject();
                extra.put("exceptionMsg", exception);
            }

            MonitorUtils.monitorSLA(transactionData.getDuration(),
                    transactionData.getTimestamp(),
                    transactionData.getUrl(),
                    transactionData.getHostAddress(),
                    transactionData.getExceptionMsg(),
                    transactionData.getStatusCode(),
                    extra);
        } catch (JSONException e) {
                // Only the JSON put can throw here, and it runs before the report, so a failed put
                // means nothing is reported.
                e.printStackTrace();
        }
    }

    /**
     * 上报启动耗时
     */
    public static void addAppLaunchTime(String timelineName, long durationMillis) {
        // MonitorUtils receives the timeline name and the full long duration.
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put(timelineName, (int) durationMillis);
            MonitorUtils.monitorStartTime(timelineName, durationMillis);
        } catch (JSONException e) {
            // ignore
        }
    }

    public static class MonitorType {
        public static final String OK_HTTP_3 = "okhttp3";
        public static final String OK_HTTP_2 = "okhttp2";
    }
}
