/*
 * Adds up the sizes of every file under the app's files and cache folders, walking them
 * recursively, and reports the total as a disk timer metric.
 */
package com.bytedance.framwork.core.monitor.internal;

import android.content.Context;

import com.bytedance.framwork.core.monitor.MonitorUtils;

import java.io.File;

/**
 * Reports the bytes the app keeps in its data and cache folders.
 */
public class MonitorStorage {
    public static void handleUsedStorage(Context context) {
        long bytes = size(context.getFilesDir()) + size(context.getCacheDir());
        MonitorUtils.monitorOnTimer("disk", "app_used_storage", bytes);
    }

    private static long size(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a folder it cannot list, and such a folder then counts as 0
        // bytes.
        if (children != null) {
            for (File child : children) total += size(child);
        }
        return total;
    }
}
