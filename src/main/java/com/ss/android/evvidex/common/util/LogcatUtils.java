/*
 * Wraps android.util.Log so that null messages print as "null" through String.valueOf, with
 * one-argument calls using a fixed tag. It adds helpers that log exception stack traces, split
 * long messages, keep only the app's own stack frames, and describe bitmaps and image files.
 * Everything is static and stateless.
 */
package com.ss.android.evvidex.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/**
 * The app's logcat helper. One-argument calls log under the default tag.
 */
public class LogcatUtils {

    private static final String TAG = "EvviDex";
    /**
     * Chunk size, in characters, used by showLongLogE.
     */
    private static final int MAX_LOG_LENGTH = 3000;

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Throwable e) {
        if (e != null) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /** Logs a long message in pieces, since logcat cuts long lines. */
    public static void showLongLogE(String tag, String msg) {
        if (msg == null) {
            Log.e(tag, "null");
            return;
        }
        // A 7000-character message logs as pieces 0–3000, 3000–6000 and 6000–7000, which is three
        // lines; an empty message logs nothing.
        for (int start = 0; start < msg.length(); start += MAX_LOG_LENGTH) {
            Log.e(tag, msg.substring(start, Math.min(msg.length(), start + MAX_LOG_LENGTH)));
        }
    }

    /** The stack trace lines of the app's own classes (and the exception line itself). */
    public static String getTcRelatedStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(throwable.toString());
        for (StackTraceElement element : throwable.getStackTrace()) {
            // Frames are kept only when their class name starts with the app's package prefix;
            // frames of any cause exception are not included.
            if (element.getClassName().startsWith("com.ss.android.evvidex")) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }

    public static void logBitmap(String msg, Bitmap bitmap) {
        if (bitmap == null) {
            i(msg + " bitmap null");
        } else {
            i(msg + " bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getByteCount() + "B");
        }
    }

    /** Logs a picture file's size in bytes and pixels, read from its header only. */
    public static void logBitmapFile(String msg, File file) {
        if (file == null || !file.exists()) {
            // A null file prints as "null" in the message.
            i(msg + " file missing " + file);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        i(msg + " " + file.getAbsolutePath() + " " + file.length() + "B " + options.outWidth + "x" + options.outHeight);
    }
}
