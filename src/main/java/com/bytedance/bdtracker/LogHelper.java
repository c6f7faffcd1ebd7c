/*
 * Routes debug and error messages to a replaceable writer, filtered by a minimum level compared
 * against the android.util.Log priority constants.
 */
package com.bytedance.bdtracker;

import android.util.Log;

import com.bytedance.embed_device_register.DrLogWriter;

final class LogHelper {
    /**
     * Starts at VERBOSE, the lowest priority, so both debug and error messages pass; setting it to
     * Log.ERROR would let only errors through.
     */
    private static int logLevel = Log.VERBOSE;
    private static DrLogWriter logWriter = new DrLogWriter.a();

    public static void logDebug(String tag, String msg) {
        logDebug(tag, msg, null);
    }

    public static void logDebug(String tag, String msg, Throwable t) {
        // A null writer silences all output.
        if (logWriter != null && logLevel <= Log.DEBUG) {
            logWriter.logD(tag, msg, t);
        }
    }

    public static void logError(String tag, String msg,
                                Throwable t) {
        if (logWriter != null && logLevel <= Log.ERROR) {
            logWriter.logE(tag, msg, t);
        }
    }
}
