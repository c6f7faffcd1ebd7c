package com.bytedance.framwork.core.monitor.internal;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;

import com.bytedance.framwork.core.monitor.MonitorUtils;

/**
 * Reports the bytes this app moved over the network since traffic monitoring was turned on.
 */
public class MonitorTraffic {
    private long startBytes = -1;

    public MonitorTraffic(Context context) {
    }

    public void initTrafficInfo(boolean enable) {
        long now = TrafficStats.getUidRxBytes(Process.myUid()) + TrafficStats.getUidTxBytes(Process.myUid());
        if (enable) {
            startBytes = now;
        } else if (startBytes >= 0) {
            MonitorUtils.monitorOnTimer("traffic", "traffic_bytes", now - startBytes);
            startBytes = -1;
        }
    }
}
