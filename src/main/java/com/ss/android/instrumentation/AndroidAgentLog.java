/*
 * Level-filtered wrapper over Android's Log under one fixed tag, shared through an instance
 * created on first request. Each method prints only if the stored level reaches its threshold;
 * with the default of 3, info, warning and error print while verbose and debug do not.
 */
package com.ss.android.instrumentation;

import android.util.Log;

public class AndroidAgentLog {
    private static final String TAG = "com.ss.android.monitor";

    private static AndroidAgentLog log;

    // Levels: 1 = ERROR, 2 = WARNING, 3 = INFO, 4 = VERBOSE, 5 = DEBUG
    private int level = 3;

    public static AndroidAgentLog getAgent() {
        if (log == null) {
            log = new AndroidAgentLog();
        }

        return log;
    }

    /**
     * Debug prints only at exactly level 5, the highest level setLevel accepts.
     */
    public void debug(String msg) {
        if (level == 5)
            Log.d(TAG, msg);
    }

    public void verbose(String msg) {
        if (level >= 4)
            Log.v(TAG, msg);
    }

    public void info(String msg) {
        if (level >= 3)
            Log.i(TAG, msg);
    }

    public void warning(String msg) {
        if (level >= 2)
            Log.w(TAG, msg);
    }

    public void error(String msg) {
        if (level >= 1)
            Log.e(TAG, msg);
    }

    public void error(String msg, Throwable tr) {
        if (level >= 1)
            Log.e(TAG, msg, tr);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Values outside 1 to 5 throw and leave the current level unchanged.
     */
    public void setLevel(int level) {
        if (level > 5 || level < 1) {
            throw new IllegalArgumentException("Log level is not between ERROR and DEBUG");
        }

        this.level = level;
    }

}
