// Stand-in for the ByteDance APM monitor SDK, not served: the pieces that the app's monitor code calls; there is no
// monitor server here, so file fetches, cloud commands and dynamic logs do nothing.
package com.bytedance.frameworks.core.monitor;

import android.content.Context;

import com.bytedance.frameworks.core.monitor.config.IMonitorConfigure;
import com.bytedance.frameworks.core.monitor.config.MonitorConfigure;
import com.bytedance.frameworks.core.monitor.model.LocalVersionInfo;
import com.bytedance.frameworks.core.monitor.net.ISendLog;
import com.bytedance.frameworks.core.monitor.net.MonitorLogSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the monitor logs in memory. Every report interval it runs the owner's timer event and sends the logs
 * marked for sending, as one batch, through the ISendLog to the configured report URL.
 */
public class MonitorManager {
    public interface IHandleOnTimerEvent {
        void handleEvent();
    }

    public interface IExtraParamsCallBack {
        long getUid();
    }

    public static final class LogEntry {
        public final long time;
        public final String type;
        public final String subType;
        public final String data;
        public final boolean send;

        LogEntry(String type, String subType, String data, boolean send) {
            this.time = System.currentTimeMillis();
            this.type = type;
            this.subType = subType;
            this.data = data;
            this.send = send;
        }
    }

    private static IExtraParamsCallBack sExtraParamsCallBack;
    private final List<LogEntry> logs = new ArrayList<>();
    private final IHandleOnTimerEvent timerEvent;
    private volatile boolean reportLogSwitch = true;
    private LocalVersionInfo versionInfo;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "monitor-timer");
        t.setDaemon(true);
        return t;
    });

    public MonitorManager(Context context, IHandleOnTimerEvent timerEvent) {
        this.timerEvent = timerEvent;
        timer.scheduleWithFixedDelay(this::onTimerTick, 120, 120, TimeUnit.SECONDS);
    }

    public static void setExtraParamsCallBack(IExtraParamsCallBack callBack) {
        sExtraParamsCallBack = callBack;
    }

    private void onTimerTick() {
        try {
            if (timerEvent != null) timerEvent.handleEvent();
            report();
        } catch (Throwable ignored) {
        }
    }

    public void logSend(String type, String subType, String data, boolean send) {
        synchronized (logs) {
            logs.add(new LogEntry(type, subType, data, send));
        }
    }

    public void logSend(String type, String data, boolean send) {
        logSend(type, type, data, send);
    }

    private void metric(String logType, String metricsType, String type, String key, float value, boolean send) {
        try {
            JSONObject json = new JSONObject();
            json.put("log_type", logType);
            json.put("type", type);
            json.put("metrics_type", metricsType);
            json.put("key", key);
            json.put("value", value);
            if (sExtraParamsCallBack != null) json.put("uid", sExtraParamsCallBack.getUid());
            logSend(logType, metricsType, json.toString(), send);
        } catch (Exception ignored) {
        }
    }

    public void onTimer(String metricsType, String type, String key, float value, boolean send) {
        metric("timer", metricsType, type, key, value, send);
    }

    public void onCount(String metricsType, String type, String key, float value, boolean send) {
        metric("count", metricsType, type, key, value, send);
    }

    public void onCount(String metricsType, String type, String key, boolean send) {
        onCount(metricsType, type, key, 1f, send);
    }

    public void directOnTimer(String metricsType, String key, float value, boolean send) {
        metric("timer", metricsType, metricsType, key, value, send);
    }

    public void directOnCount(String metricsType, String type, String key, float value, boolean send) {
        metric("count", metricsType, type, key, value, send);
    }

    public void onDebug(String eventName, String message) {
        logSend("debug_real", eventName, message, true);
    }

    public void onDebug(String message) {
        logSend("debug_real", "debug_real", message, true);
    }

    /** The stored logs of one type between the two times, as a JSON array. */
    public String getLegacyLogSyncLimit(long start, long end, String logType) {
        JSONArray out = new JSONArray();
        synchronized (logs) {
            for (LogEntry e : logs) {
                if (e.type.equals(logType) && e.time >= start && e.time <= end) out.put(e.data);
            }
        }
        return out.toString();
    }

    public void deleteLegacyLogSync(long start, long end, String logType) {
        synchronized (logs) {
            Iterator<LogEntry> it = logs.iterator();
            while (it.hasNext()) {
                LogEntry e = it.next();
                if (e.type.equals(logType) && e.time >= start && e.time <= end) it.remove();
            }
        }
    }

    public void cleanExpiredLog(long before) {
        synchronized (logs) {
            Iterator<LogEntry> it = logs.iterator();
            while (it.hasNext()) {
                if (it.next().time < before) it.remove();
            }
        }
    }

    public void flushBuffer2DB() {
    }

    public void reportLogCountDaily(boolean enable) {
    }

    public void setCurrentVersionInfo(LocalVersionInfo info) {
        this.versionInfo = info;
    }

    public void setReportLogSwitch(boolean enable) {
        this.reportLogSwitch = enable;
    }

    public void updateConfig() {
    }

    public List<LogEntry> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** Sends the logs marked for sending in one batch; they are dropped once the server took them. */
    public void report() {
        IMonitorConfigure config = MonitorConfigure.getCommonConfig();
        ISendLog sender = MonitorLogSender.getISendLog();
        if (!reportLogSwitch || config == null || sender == null || !config.isLogSendSwitch()) return;
        List<LogEntry> batch = new ArrayList<>();
        synchronized (logs) {
            for (LogEntry e : logs) if (e.send) batch.add(e);
        }
        if (batch.isEmpty()) return;
        List<String> urls = config.reportUrl("");
        if (urls == null || urls.isEmpty()) return;
        try {
            JSONArray data = new JSONArray();
            for (LogEntry e : batch) data.put(new JSONObject(e.data).put("log_type", e.type));
            JSONObject body = new JSONObject();
            body.put("header", config.reportJsonHeaderInfo());
            body.put("data", data);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            for (String url : urls) {
                if (sender.sendLog(0, url, bytes, 1, "").stateCode == 200) {
                    synchronized (logs) {
                        logs.removeAll(batch);
                    }
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
