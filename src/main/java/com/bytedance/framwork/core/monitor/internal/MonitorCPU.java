package com.bytedance.framwork.core.monitor.internal;

import android.os.Process;
import android.os.SystemClock;

import com.bytedance.framwork.core.monitor.MonitorUtils;

/**
 * Reports the share of one CPU this process used since the last sample, once per interval.
 */
public class MonitorCPU {
    private long intervalMillis = 5 * 60 * 1000L;
    private long lastReport;
    private long lastCpuMillis = -1;
    private long lastWallMillis;

    /** Both in seconds; only the report interval matters for this sampler. */
    public void updateMonitorConfig(long cpuInterval, long cpuSampleInterval) {
        if (cpuInterval > 0) intervalMillis = cpuInterval * 1000L;
    }

    public void handleCpuMonitor() {
        long now = SystemClock.elapsedRealtime();
        long cpu = Process.getElapsedCpuTime();
        if (lastCpuMillis >= 0 && now - lastReport >= intervalMillis && now > lastWallMillis) {
            float rate = (cpu - lastCpuMillis) * 100f / (now - lastWallMillis);
            MonitorUtils.monitorOnTimer("cpu", "cpu_rate", rate);
            lastReport = now;
        }
        lastCpuMillis = cpu;
        lastWallMillis = now;
    }
}
