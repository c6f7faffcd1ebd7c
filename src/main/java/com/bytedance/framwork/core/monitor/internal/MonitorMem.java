/*
 * Reports the Java heap in use, in KB, as a timer metric at most once per interval;
 * handleMemMonitor may be called more often and returns early in between.
 */
package com.bytedance.framwork.core.monitor.internal;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorUtils;

/**
 * Reports the Java heap in use, in KB, once per interval.
 */
public class MonitorMem {
    private long intervalMillis = 30 * 1000L;
    private long lastReport;

    public MonitorMem(Context context) {
    }

    /** The interval in seconds. */
    public void updateConfig(long memInterval) {
        // The interval is converted from seconds to milliseconds, so 60 gives 60000; zero or
        // negative values keep the current interval.
        if (memInterval > 0) intervalMillis = memInterval * 1000L;
    }

    public void handleMemMonitor() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastReport < intervalMillis) return;
        lastReport = now;
        Runtime rt = Runtime.getRuntime();
        // Used bytes are divided by 1024, so 8,388,608 bytes in use reports 8192.
        MonitorUtils.monitorOnTimer("memory", "java_heap_used", (rt.totalMemory() - rt.freeMemory()) / 1024f);
    }
}
