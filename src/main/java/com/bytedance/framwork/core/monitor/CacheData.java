/*
 * Buffers monitor calls made before MonitorCommon exists and replays them later. Each insert
 * method wraps its data holder in a Runnable that calls the matching MonitorUtils handler. The
 * Runnables sit in one list, guarded by its own lock and capped at MAX_SIZE. handleCacheData takes
 * and clears the whole list, then runs the calls in the order they were inserted.
 */
package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the events recorded before MonitorCommon exists, and hands them to MonitorUtils once it does.
 */
public class CacheData {
    /**
     * Once 500 calls are waiting, further inserts are dropped silently until the buffer is
     * replayed.
     */
    private static final int MAX_SIZE = 500;
    private static final CacheData INSTANCE = new CacheData();
    /**
     * The list is also the lock object: every read or write of it synchronizes on the list itself.
     */
    private final List<Runnable> pending = new ArrayList<>();

    public static CacheData getInstance() {
        return INSTANCE;
    }

    private void add(Runnable replay) {
        synchronized (pending) {
            if (pending.size() < MAX_SIZE) {
                pending.add(replay);
            }
        }
    }

    /** Replays the buffered events, oldest first, and empties the buffer. */
    public void handleCacheData() {
        List<Runnable> events;
        synchronized (pending) {
            // The list is copied and cleared under the lock, and the copy is run outside it, so
            // the lock stays free while handlers work. Calls inserted during the replay land in
            // the emptied list and wait for the next call of this method.
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable event : events) {
            // A handler that throws is skipped, so the remaining events still replay.
            try {
                event.run();
            } catch (Throwable ignored) {
            }
        }
    }

    public void insertServiceMonitorData(SerViceMonitorData d) {
        // The holder is read only when the Runnable runs, so its JSONObjects reach the handler as
        // they stand at replay time, not as they were at insert time.
        add(() -> MonitorUtils.handleMonitorService(d.serviceName, d.status, d.duration, d.extJson));
    }

    public void insertMetricData(MetricsData d) {
        add(() -> {
            // Any type other than "timer", null included, is sent as a count, and direct chooses
            // the direct variants. For example, direct false with type "timer" calls
            // monitorOnTimer.
            boolean timer = "timer".equals(d.type);
            if (d.direct) {
                if (timer) MonitorUtils.monitorDirectOnTimer(d.metricsType, d.serviceName, d.value);
                else MonitorUtils.monitorDirectOnCount(d.metricsType, d.serviceName, d.value);
            } else {
                if (timer) MonitorUtils.monitorOnTimer(d.metricsType, d.serviceName, d.value);
                else MonitorUtils.monitorOnCount(d.metricsType, d.serviceName, d.value);
            }
        });
    }

    public void insertPerformanceData(PerformanceData d) {
        add(() -> MonitorUtils.handlePerformance(d.serviceName, d.metricsName, d.values, d.status, d.log));
    }

    public void insertUIActionData(UIActionData d) {
        add(() -> MonitorUtils.handleMonitorUIAction(d.action, d.page, d.context, d.extJson));
    }

    public void insertApiData(ApiData d) {
        add(() -> {
            // Only the type "api_error" goes to handleApiError; every other type, null included,
            // is reported as an SLA sample.
            if ("api_error".equals(d.type)) {
                MonitorUtils.handleApiError(d.duration, d.time, d.url, d.ip, d.traceCode, d.status, d.extJson);
            } else {
                MonitorUtils.handleMonitorSLA(d.duration, d.time, d.url, d.ip, d.traceCode, d.status, d.extJson);
            }
        });
    }

    public void insertLogTypeData(LogTypeData d) {
        add(() -> MonitorUtils.handleMonitorCommonLog(d.logType, d.json));
    }

    /**
     * Each holder class carries the arguments of one MonitorUtils call, set once in its
     * constructor and never changed.
     */
    public static class SerViceMonitorData {
        final String serviceName;
        final int status;
        final JSONObject duration;
        final JSONObject extJson;

        public SerViceMonitorData(String serviceName, int status, JSONObject duration, JSONObject extJson) {
            this.serviceName = serviceName;
            this.status = status;
            this.duration = duration;
            this.extJson = extJson;
        }
    }

    public static class MetricsData {
        final String metricsType;
        final String serviceName;
        final float value;
        final boolean direct;
        final String type;

        public MetricsData(String metricsType, String serviceName, float value, boolean direct, String type) {
            this.metricsType = metricsType;
            this.serviceName = serviceName;
            this.value = value;
            this.direct = direct;
            this.type = type;
        }
    }

    public static class PerformanceData {
        final String serviceName;
        final String metricsName;
        final JSONObject values;
        final JSONObject status;
        final JSONObject log;

        public PerformanceData(String serviceName, String metricsName, JSONObject values, JSONObject status, JSONObject log) {
            this.serviceName = serviceName;
            this.metricsName = metricsName;
            this.values = values;
            this.status = status;
            this.log = log;
        }
    }

    public static class UIActionData {
        final String action;
        final String page;
        final JSONObject context;
        final JSONObject extJson;

        public UIActionData(String action, String page, JSONObject context, JSONObject extJson) {
            this.action = action;
            this.page = page;
            this.context = context;
            this.extJson = extJson;
        }
    }

    public static class ApiData {
        final String type;
        final long duration;
        final long time;
        final String url;
        final String ip;
        final String traceCode;
        final int status;
        final JSONObject extJson;

        public ApiData(String type, long duration, long time, String url, String ip, String traceCode, int status,
                       JSONObject extJson) {
            this.type = type;
            this.duration = duration;
            this.time = time;
            this.url = url;
            this.ip = ip;
            this.traceCode = traceCode;
            this.status = status;
            this.extJson = extJson;
        }
    }

    public static class LogTypeData {
        final String logType;
        final JSONObject json;

        public LogTypeData(String logType, JSONObject json) {
            this.logType = logType;
            this.json = json;
        }
    }
}
