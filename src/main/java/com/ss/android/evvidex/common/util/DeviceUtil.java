package com.ss.android.evvidex.common.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Rates the device by its memory and processor count.
 */
public class DeviceUtil {

    public enum LEVEL {
        BEST, HIGH, MIDDLE, LOW, BAD
    }

    public static LEVEL getMachineLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long totalMem = 0;
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            totalMem = info.totalMem;
        }
        int cores = Runtime.getRuntime().availableProcessors();
        long gb = 1024L * 1024L * 1024L;
        if (totalMem >= 6 * gb && cores >= 8) {
            return LEVEL.BEST;
        } else if (totalMem >= 4 * gb && cores >= 8) {
            return LEVEL.HIGH;
        } else if (totalMem >= 3 * gb && cores >= 4) {
            return LEVEL.MIDDLE;
        } else if (totalMem >= 2 * gb) {
            return LEVEL.LOW;
        }
        return LEVEL.BAD;
    }
}
