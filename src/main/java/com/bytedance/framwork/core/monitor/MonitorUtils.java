/*
 * Routes monitoring events (network SLA, API errors, common logs, service status and duration,
 * metrics, UI actions, performance and start or page-load times) either into CacheData or out
 * through MonitorManager. Public monitor methods prepare the caller's JSON on the calling thread,
 * adding is_background, a timestamp or net type and an AB version, and then most post a Runnable
 * to AsyncEventManager that runs the matching handle method. Each handler checks
 * MonitorCommon.getInstance(): while it is null the event is buffered in CacheData; otherwise it
 * is enriched with log_type, network_type and session_id, passed to logSend according to the
 * switches, and echoed to the optional IMonitorContentListener. All calls share static state: the
 * AB version, the debug flag, the background flag and the listener. Exceptions are caught and
 * dropped, so a failing event never reaches the caller.
 */
package com.bytedance.framwork.core.monitor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.apm.tools.AsyncEventManager;
import com.bytedance.apm.tools.DebugLogger;
import com.bytedance.frameworks.core.monitor.MonitorManager;
import com.bytedance.framwork.core.utils.JsonUtils;

import org.json.JSONObject;

public class MonitorUtils {
    /**
     * Callbacks fired only from the branches where MonitorCommon exists, so events buffered in
     * CacheData before that never reach the listener.
     */
    public interface IMonitorContentListener {
        /**
         * Fired by the deprecated monitorOnTimer whenever a MonitorManager exists, even if the
         * metric type switch is off.
         */
        void onTimer(String logType, String serviceName, float value);

        /**
         * Fired only by the protected four-argument monitorDirectOnTimer, not by the public
         * deprecated one.
         */
        void onDirectOnTimer(String logType, String serviceName, float value);

        /**
         * The last argument is the assembled log object, already carrying service, log_type,
         * session_id, extra_values and extra_status.
         */
        void onPerformance(String serviceName, String metricsName, JSONObject values, JSONObject status, JSONObject log);

        /**
         * The first argument is "service", "ui_action" or "common_log"; common logs always report
         * "common_log" here, whatever log type the caller used.
         */
        void onMonitor(String logType, JSONObject content);

        /**
         * Called after MonitorCommon.handleNetSLA with the same arguments, including the
         * preprocessed extra JSON.
         */
        void onNetSLA(long sendDuration, long sendTime, String sendUrl, String sendIp, String traceCode, int status, JSONObject jsonObject);

        /**
         * Called after MonitorCommon.handleApiError with the same arguments.
         */
        void onNetError(long sendDuration, long sendTime, String sendUrl, String sendIp, String traceCode, int status, JSONObject jsonObject);
    }

    /**
     * When non-empty, written as "ab_version" into every preprocessed extra JSON that lacks one;
     * volatile, so the worker thread sees a value set on another thread.
     */
    private static volatile String sABTestVersion;
    private static volatile boolean sDebug = false;
    /**
     * Starts as true and is read on the calling thread in preprocessExtJson, so each event records
     * the state at the moment of the call, not when it is later sent.
     */
    private static boolean sInBackgroud = true;
    /**
     * Read at handling time on the worker thread; replacing or clearing it affects events that are
     * already queued.
     */
    private static IMonitorContentListener sMonitorContentListener;

    public static void setABTestVersion(String ABTestVersion) {
        sABTestVersion = ABTestVersion;
    }

    /**
     * Forwarded to MonitorCommon when it exists, and always kept locally so events logged before
     * initialisation still get a correct is_background.
     */
    public static void setIsBackGround(boolean backgoundSwitch) {
        if (getMonitorCommon() != null) {
            getMonitorCommon().setBackGroundSwitch(backgoundSwitch);
        }
        sInBackgroud = backgoundSwitch;
    }

    public static void setMonitorContentListener(IMonitorContentListener contentListener) {
        sMonitorContentListener = contentListener;
    }

    /**
     * One-way: nothing here resets the flag, and once set the handlers write each sent event to
     * DebugLogger.
     */
    public static void setDebugMode() {
        sDebug = true;
    }

    /**
     * Preprocessing adds is_background and net_type but no timestamp, since sendTime already dates
     * the request; it runs before posting, so both reflect the moment of the call.
     */
    public static void monitorSLA(final long sendDuration, final long sendTime, final String sendUrl,
                                  final String sendIp, final String traceCode, final int status, JSONObject jsonObject) {
        final JSONObject copyExtJson = preprocessExtJson(jsonObject, false, true);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleMonitorSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, copyExtJson);
            }
        });
    }


    /**
     * Same preparation as monitorSLA; the handler tags buffered entries "api_error" instead of
     * "api_all".
     */
    public static void monitorApiError(final long sendDuration, final long sendTime, final String sendUrl,
                                       final String sendIp, final String traceCode, final int status, final JSONObject jsonObject) {
        final JSONObject copyExtJson = preprocessExtJson(jsonObject, false, true);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleApiError(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, copyExtJson);
            }
        });
    }

    /**
     * Adds a timestamp but no net type; handleMonitorCommonLog adds network_type later, at
     * handling time.
     */
    public static void monitorCommonLog(final String logType, final JSONObject jsonObject) {
        final JSONObject copyExtJson = preprocessExtJson(jsonObject, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleMonitorCommonLog(logType, copyExtJson);
            }
        });
    }

    /**
     * Status-only event: the duration is null, so a sent record carries no "value" key.
     */
    public static void monitorStatusRate(final String serviceName, final int status, JSONObject extJson) {
        final JSONObject copyExtJson = preprocessExtJson(extJson, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before MonitorCommon exists the event is kept in CacheData instead of being
                    // dropped.
                    if (getMonitorCommon() == null) {
                        CacheData.getInstance().insertServiceMonitorData(new CacheData.SerViceMonitorData(serviceName, status, null, copyExtJson));
                    } else {
                        handleMonitorService(serviceName, status, null, copyExtJson);
                    }
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * The status is fixed at 0.
     */
    public static void monitorDuration(final String serviceName, final JSONObject duration, JSONObject extJson) {
        final JSONObject copyExtJson = preprocessExtJson(extJson, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache branch stores the event even when duration is null or empty.
                    if (getMonitorCommon() == null) {
                        CacheData.getInstance().insertServiceMonitorData(new CacheData.SerViceMonitorData(serviceName, 0, duration, copyExtJson));
                    } else if (duration != null && duration.length() > 0) {
                        handleMonitorService(serviceName, 0, duration, copyExtJson);
                    }
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Unlike monitorDuration, this sends even when duration is null or empty once MonitorCommon
     * exists.
     */
    public static void monitorStatusAndDuration(final String serviceName, final int status, final JSONObject duration, JSONObject extJson) {
        final JSONObject copyExtJson = preprocessExtJson(extJson, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getMonitorCommon() == null) {
                        CacheData.getInstance().insertServiceMonitorData(new CacheData.SerViceMonitorData(serviceName, status, duration, copyExtJson));
                    } else {
                        handleMonitorService(serviceName, status, duration, copyExtJson);
                    }
                } catch (Throwable throwable) {

                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the posted methods above.
     */
    @Deprecated
    public static void monitorOnTimer(final String metricsType, final String serviceName, final float value) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                        serviceName, value, false, "timer"));
            } else if (getMonitorManager() != null) {
                // The listener below is notified even when the switch blocks forwarding to the
                // manager.
                if (getMetricsTypeSwitch(metricsType)) {
                    getMonitorManager().onTimer(metricsType, "service_monitor", serviceName, value, true);
                }
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onTimer(metricsType, serviceName, value);
                }
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Forwarded when either the metric type switch or the local monitor switch is on; the last
     * argument carries the metric switch alone, so a count allowed only by local monitoring goes
     * through with false.
     */
    @Deprecated
    public static void monitorOnCount(final String metricsType, final String serviceName, final float value) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                        serviceName, value, false, "counter"));
            } else if (getMonitorManager() != null) {
                if (getMetricsTypeSwitch(metricsType) || getMonitorCommon().isLocalMonitorSwitch()) {
                    getMonitorManager().onCount(metricsType, "service_monitor",
                            serviceName, value, getMetricsTypeSwitch(metricsType));
                }
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Same gating as the overload above, with a fixed count of 1.0 used for the cache entry.
     */
    @Deprecated
    public static void monitorOnCount(final String metricsType, final String serviceName) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                        serviceName, 1.0F, false, "counter"));
            } else if (getMonitorManager() != null) {
                if (getMetricsTypeSwitch(metricsType) || getMonitorCommon().isLocalMonitorSwitch()) {
                    getMonitorManager().onCount(metricsType, "service_monitor",
                            serviceName, getMetricsTypeSwitch(metricsType));
                }
            }
        } catch (Throwable throwable) {

        }
    }

    @Deprecated
    public static void monitorOnStore(final String metricsType, final String serviceName, final float value) {
    }

    /**
     * Posted asynchronously, and forwarded whenever a manager exists with the switch value as a
     * flag; the protected overload below instead forwards only when the switch is true and also
     * emits a service_monitor record.
     */
    @Deprecated
    public static void monitorDirectOnTimer(final String metricsType, final String serviceName, final float value) {
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getMonitorCommon() == null) {
                        CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                                serviceName, value, true, "timer"));
                    } else if (getMonitorManager() != null) {
                        boolean metricSwitch = getMetricsTypeSwitch(metricsType);
                        getMonitorManager().directOnTimer(metricsType, serviceName, value, metricSwitch);
                    }
                } catch (Throwable throwable) {

                }

            }
        });
    }

    /**
     * Synchronous, and forwarded only when the metric type switch is on, always with true.
     */
    @Deprecated
    public static void monitorDirectOnCount(final String metricsType, final String serviceName, final float value) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                        serviceName, value, true, "counter"));
            } else if (getMonitorManager() != null) {
                if (getMetricsTypeSwitch(metricsType)) {
                    getMonitorManager().directOnCount(metricsType, "service_monitor",
                            serviceName, value, true);
                }
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Needs both the debug-real switch and the log send switch; there is no cache branch, so calls
     * made before initialisation are lost.
     */
    public static void monitorDebugReal(final String eventName, final String message) {
        try {
            if (getMonitorCommon() == null || getMonitorManager() == null) {
                return;
            }
            if (getMonitorCommon().getDebugRealSwitch() && getLogSendSwitch()) {
                getMonitorManager().onDebug(eventName, message);
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Same gating as the two-argument version, without an event name.
     */
    public static void monitorDebugReal(final String message) {
        try {
            if (getMonitorCommon() == null || getMonitorManager() == null) {
                return;
            }
            if (getMonitorCommon().getDebugRealSwitch() && getLogSendSwitch()) {
                getMonitorManager().onDebug(message);
            }
        } catch (Throwable throwable) {

        }
    }

    public static void monitorUIAction(String action, String page, JSONObject context) {
        monitorUIAction(action, page, context, null);
    }

    /**
     * The context is passed through JsonUtils.copyJson unchanged, while the extra JSON gets
     * is_background and a timestamp, all on the calling thread before posting.
     */
    public static void monitorUIAction(final String action, final String page, final JSONObject context, JSONObject jsonObject) {
        final JSONObject copyContext = JsonUtils.copyJson(context);
        final JSONObject copyLogExtr = preprocessExtJson(jsonObject, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleMonitorUIAction(action, page, copyContext, copyLogExtr);
            }
        });
    }

    public static boolean isDebugMode() {
        return sDebug;
    }

    /**
     * Example: ("cold", 1200f) builds value {"cold":1200.0} and sends it under service "start"
     * with metrics name "cold"; a put failure skips the event.
     */
    public static void monitorStartTime(String startTimeName, float startTime) {
        try {
            JSONObject value = new JSONObject();
            value.put(startTimeName, startTime);
            monitorPerformance("start", startTimeName, value, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * Builds value {pageName: pageLoadTime} and status {"scene": pageScene}, under service
     * "page_load" with the page name as metrics name.
     */
    public static void monitorPageLoad(String pageName, float pageLoadTime, String pageScene) {
        try {
            JSONObject value = new JSONObject();
            value.put(pageName, pageLoadTime);

            JSONObject status = new JSONObject();
            status.put("scene", pageScene);

            monitorPerformance("page_load", pageName, value, status, null);
        } catch (Exception e) {

        }
    }

    /**
     * The service name and the metrics name are both "page_load".
     */
    public static void monitorPageLoad(JSONObject value, JSONObject status) {
        try {
            monitorPerformance("page_load", "page_load", value, status, null);
        } catch (Exception e) {

        }
    }

    /**
     * The empty switch name makes getMetricsTypeSwitch return false, so only the service switch
     * can mark the event.
     */
    public static void monitorPerformance(String metricsName, JSONObject value, JSONObject status, JSONObject log) {
        monitorPerformance(metricsName, "", value, status, log);
    }

    /**
     * A null value drops the event before anything is queued; the status and log may be null.
     */
    public static void monitorPerformance(final String metricsName, final String metricsSwitchName, final JSONObject value, JSONObject status, JSONObject log) {
        if (value == null) {
            return;
        }
        final JSONObject copyExtraStatus = JsonUtils.copyJson(status);
        final JSONObject copyExtraValues = JsonUtils.copyJson(value);
        // Only the log gets is_background, a timestamp and ab_version; the values and status are
        // passed through copyJson unchanged.
        final JSONObject copyExtraLog = preprocessExtJson(log, true, false);
        AsyncEventManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // handlePerformance names its parameters (serviceName, metricsName), so
                // metricsName here becomes the service and metricsSwitchName becomes the metrics
                // name.
                handlePerformance(metricsName, metricsSwitchName, copyExtraValues, copyExtraStatus, copyExtraLog);
            }
        });
    }

    /**
     * Builds a service_monitor record named "<serviceName>_<metricsName>" with value {monitorName:
     * value}; from monitorDirectOnTimer, type "fps" and name "home" give service "page_load_fps"
     * and value {"home": v}.
     */
    protected static void monitorServiceFromMetric(String metricsName, String serviceName, String monitorName, float value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("log_type", "service_monitor");
            jsonObject.put("service", serviceName + "_" + metricsName);
            jsonObject.put("status", 0);
            jsonObject.put("network_type", getNetWorkType());
            JSONObject dataJson = new JSONObject();
            dataJson.put(monitorName, value);
            jsonObject.put("value", dataJson);
            // Stamped here, since this path bypasses preprocessExtJson.
            jsonObject.put("timestamp", System.currentTimeMillis());

            if (MonitorCommon.getInstance() != null) {
                String sessionId = MonitorCommon.getInstance().getSessionId();
                if (!TextUtils.isEmpty(sessionId)) {
                    jsonObject.put("session_id", MonitorCommon.getInstance().getSessionId());
                }
            }

            // Sent only when local monitoring is on, always with false as the last flag; a
            // non-null manager implies MonitorCommon exists, so the second call is safe.
            if (getMonitorManager() != null && getMonitorCommon().isLocalMonitorSwitch()) {
                getMonitorManager().logSend("service_monitor", serviceName, jsonObject.toString(), false);
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Writes into the given extra JSON, overwriting caller keys of the same name such as "status"
     * or "value".
     */
    protected static void handleMonitorService(String serviceName, int status, JSONObject duration, JSONObject extJson) {
        try {
            JSONObject jsonObject = extJson == null ? new JSONObject() : extJson;
            jsonObject.put("log_type", "service_monitor");
            jsonObject.put("service", serviceName);
            jsonObject.put("status", status);
            jsonObject.put("network_type", getNetWorkType());
            // org.json's put with a null value removes the key, so status-only events carry no
            // "value".
            jsonObject.put("value", duration);
            if (MonitorCommon.getInstance() != null) {
                if (!TextUtils.isEmpty(MonitorCommon.getInstance().getSessionId())) {
                    jsonObject.put("session_id", MonitorCommon.getInstance().getSessionId());
                }
            }

            if (getMonitorManager() != null) {
                // Sent when the service switch or the local monitor switch is on; the last
                // argument is the service switch alone.
                boolean eventDiscard = getServiceNameSwitch(serviceName);
                if (eventDiscard || getMonitorCommon().isLocalMonitorSwitch()) {
                    getMonitorManager().logSend("service_monitor", jsonObject.toString(), getServiceNameSwitch(serviceName));
                }
                if (isDebugMode()) {
                    DebugLogger.i(DebugLogger.TAG_EVENT, "service: " + serviceName + " , sampled: " + eventDiscard + " data: " + jsonObject.toString());
                }
            }
            // Reached even when the manager is null, as long as no earlier put threw.
            if (sMonitorContentListener != null) {
                sMonitorContentListener.onMonitor("service", jsonObject);
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * A caller-supplied ab_version is kept; isNull is also true for an explicit JSON null, which
     * gets replaced.
     */
    private static JSONObject checkAddABTestVersion(JSONObject jsonObject) {
        if (TextUtils.isEmpty(sABTestVersion)) {
            return jsonObject;
        }
        JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
        if (json.isNull("ab_version")) {
            try {
                json.put("ab_version", sABTestVersion);
            } catch (Exception e) {

            }
        }
        return json;
    }

    /**
     * All three switch lookups return false for a null or empty name, or before MonitorCommon
     * exists.
     */
    public static boolean getLogTypeSwitch(String logType) {
        if (!TextUtils.isEmpty(logType) && getMonitorCommon() != null) {
            return getMonitorCommon().getLogTypeSwitch(logType);
        }
        return false;
    }

    public static boolean getServiceNameSwitch(String serviceName) {
        if (!TextUtils.isEmpty(serviceName) && getMonitorCommon() != null) {
            return getMonitorCommon().getServiceSwitch(serviceName);
        }
        return false;
    }

    public static boolean getMetricsTypeSwitch(String metricsType) {
        if (!TextUtils.isEmpty(metricsType) && getMonitorCommon() != null) {
            return getMonitorCommon().getMetricTypeSwitch(metricsType);
        }
        return false;
    }

    private static MonitorCommon getMonitorCommon() {
        return MonitorCommon.getInstance();
    }

    /**
     * Null until MonitorCommon exists, which sends the handlers into their cache or skip branches.
     */
    private static MonitorManager getMonitorManager() {
        if (getMonitorCommon() != null) {
            return getMonitorCommon().getMonitorManager();
        }
        return null;
    }

    private static boolean getLogSendSwitch() {
        return getMonitorCommon() != null && getMonitorCommon().getLogSendSwitch();
    }

    /**
     * Returns 0 before initialisation, and that 0 is written into records.
     */
    private static int getNetWorkType() {
        if (getMonitorCommon() != null) {
            return getMonitorCommon().getNetWorkType();
        }
        return 0;
    }

    /**
     * Returns a new object even for null input, with is_background always set, net_type and
     * timestamp on request, and ab_version when configured; a timestamp from the caller is
     * overwritten.
     */
    private static JSONObject preprocessExtJson(JSONObject jsonObject, boolean addTimeStamp, boolean addNetType) {
        try {
            JSONObject extJson = JsonUtils.copyJson(jsonObject);
            if (extJson == null) {
                extJson = new JSONObject();
            }

            extJson.put("is_background", sInBackgroud);

            if (addNetType) {
                extJson.put("net_type", getNetWorkType());
            }
            if (addTimeStamp) {
                extJson.put("timestamp", System.currentTimeMillis());
            }
            // The result goes into the parameter so the single return serves both cases; if a step
            // above throws, the caller's own object, possibly null, is returned.
            jsonObject = checkAddABTestVersion(extJson);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * Unlike service and common-log events, this always calls logSend once a manager exists,
     * whatever the local monitor switch.
     */
    protected static void handlePerformance(String serviceName, String metricsName,
                                            JSONObject values, JSONObject status, JSONObject log) {
        try {
            if(getMonitorCommon() == null) {
                CacheData.getInstance().insertPerformanceData(new CacheData.PerformanceData(serviceName, metricsName, values, status, log));
            } else {
                // The log object is filled in place and becomes the record that is sent.
                JSONObject jsonObject = log == null ? new JSONObject() : log;
                jsonObject.put("service", serviceName);
                jsonObject.put("log_type", "performance_monitor");
                if (MonitorCommon.getInstance() != null) {
                    if (!TextUtils.isEmpty(MonitorCommon.getInstance().getSessionId())) {
                        jsonObject.put("session_id", MonitorCommon.getInstance().getSessionId());
                    }
                }
                jsonObject.put("extra_values", values);
                // Start mode is added only for the "start" service when the log's "monitor-plugin"
                // field equals "from", creating a status object if none was given.
                if (TextUtils.equals("start", serviceName) && TextUtils.equals("from", jsonObject.optString("monitor-plugin"))) {
                    if (status == null) {
                        status = new JSONObject();
                    }
                    status.put("start_mode", getMonitorCommon().getStartMode());
                }
                jsonObject.put("extra_status", status);

                if (getMonitorManager() != null) {
                    // Marked when either switch is on; for monitorStartTime("cold", …) that means
                    // the "start" service switch or the "cold" metric switch.
                    boolean eventDiscard = getServiceNameSwitch(serviceName) || getMetricsTypeSwitch(metricsName);
                    getMonitorManager().logSend("performance_monitor", serviceName, jsonObject.toString(), eventDiscard);
                    if (isDebugMode()) {
                        DebugLogger.i(DebugLogger.TAG_PERF, "perf: （" + serviceName + " , " + metricsName + ") , sampled: " + eventDiscard + " data: " + jsonObject.toString());
                    }
                }
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onPerformance(serviceName, metricsName, values, status, jsonObject);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends every UI action once a manager exists, flagged by the "ui_action" log type switch; the
     * local monitor switch is not consulted.
     */
    protected static void handleMonitorUIAction(String action, String page, JSONObject contxt, @NonNull JSONObject extJson) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertUIActionData(new CacheData.UIActionData(action, page, contxt, extJson));
            } else {
                JSONObject jsonObject = extJson == null ? new JSONObject() : extJson;
                jsonObject.put("log_type", "ui_action");
                if (MonitorCommon.getInstance() != null) {
                    if (!TextUtils.isEmpty(MonitorCommon.getInstance().getSessionId())) {
                        jsonObject.put("session_id", MonitorCommon.getInstance().getSessionId());
                    }
                }
                jsonObject.put("action", action);
                jsonObject.put("page", page);
                // A null context removes the key instead of storing JSON null.
                jsonObject.put("context", contxt);
                if (getMonitorManager() != null) {
                    boolean eventDiscard = getLogTypeSwitch("ui_action");
                    getMonitorManager().logSend("ui_action", jsonObject.toString(), eventDiscard);
                    if (isDebugMode()) {
                        DebugLogger.i(DebugLogger.TAG_UI_ACTION, "action: " + action + " , sampled: " + eventDiscard + " data: " + jsonObject.toString());
                    }
                }
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onMonitor("ui_action", jsonObject);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Buffered entries are tagged "api_all"; once live, the request goes to
     * MonitorCommon.handleNetSLA before the listener runs.
     */
    protected static void handleMonitorSLA(final long sendDuration, final long sendTime, final String sendUrl,
                                           final String sendIp, final String traceCode, final int status, JSONObject jsonObject) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertApiData(new CacheData.ApiData("api_all", sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject));
            } else {
                getMonitorCommon().handleNetSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject);
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onNetSLA(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Buffered entries are tagged "api_error"; once live, they go to MonitorCommon.handleApiError
     * and then to onNetError.
     */
    protected static void handleApiError(final long sendDuration, final long sendTime, final String sendUrl,
                                         final String sendIp, final String traceCode, final int status, JSONObject jsonObject) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertApiData(new CacheData.ApiData("api_error", sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject));
            } else {
                getMonitorCommon().handleApiError(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject);
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onNetError(sendDuration, sendTime, sendUrl, sendIp, traceCode, status, jsonObject);
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * A null object is skipped once live, though preprocessExtJson normally supplies a non-null
     * one.
     */
    protected static void handleMonitorCommonLog(final String logType, JSONObject jsonObject) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertLogTypeData(new CacheData.LogTypeData(logType, jsonObject));
            } else if (jsonObject != null) {
                jsonObject.put("log_type", logType);
                jsonObject.put("network_type", getNetWorkType());
                if (MonitorCommon.getInstance() != null) {
                    if (!TextUtils.isEmpty(MonitorCommon.getInstance().getSessionId())) {
                        jsonObject.put("session_id", MonitorCommon.getInstance().getSessionId());
                    }
                }
                if (getMonitorManager() != null) {
                    // Only "block_monitor" keeps its own send type; for example "memory" is sent
                    // as type "common_log" while its log_type field stays "memory".
                    String type = TextUtils.equals(logType, "block_monitor") ? "block_monitor" : "common_log";
                    // Allowed by the log type switch or by local monitoring; the last argument
                    // carries the log type switch alone.
                    if (getLogTypeSwitch(logType) || getMonitorCommon().isLocalMonitorSwitch()) {
                        getMonitorManager().logSend(type, type, jsonObject.toString(), getLogTypeSwitch(logType));
                    }
                }
                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onMonitor("common_log", jsonObject);
                }
            }
        } catch (Throwable throwable) {

        }
    }

    /**
     * Synchronous; the caller supplies the metric switch instead of having it looked up.
     */
    protected static void monitorDirectOnTimer(final String metricsType, final String serviceName, final float value, boolean metricSwitch) {
        try {
            if (getMonitorCommon() == null) {
                CacheData.getInstance().insertMetricData(new CacheData.MetricsData(metricsType,
                        serviceName, value, true, "timer"));
            } else if (getMonitorManager() != null) {
                if (metricSwitch) {
                    getMonitorManager().directOnTimer(metricsType, serviceName, value, metricSwitch);
                }
                // Runs whatever metricSwitch is, so the derived page_load record still needs only
                // the local monitor switch to be sent.
                monitorServiceFromMetric(metricsType, "page_load", serviceName, value);

                if (sMonitorContentListener != null) {
                    sMonitorContentListener.onDirectOnTimer(metricsType, serviceName, value);
                }
            }
        } catch (Throwable throwable) {
        }
    }
}
