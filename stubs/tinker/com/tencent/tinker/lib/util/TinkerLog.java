/*
 * Stand-in for Tinker's log (see com.tencent.tinker.entry.ApplicationLike): hands each line to the logger that is
 * set (Bugly sets its own), else to Android's log.
 */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public interface TinkerLogImp {
        void v(String tag, String format, Object... params);

        void i(String tag, String format, Object... params);

        void w(String tag, String format, Object... params);

        void d(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);

        void printErrStackTrace(String tag, Throwable throwable, String format, Object... params);
    }

    private static TinkerLogImp imp;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp;
    }

    private static String text(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }

    /**
     * Only i, d, w and e exist as static calls here, while Tinker's TinkerLog also has static v
     * and printErrStackTrace.
     */
    public static void i(String tag, String format, Object... params) {
        if (imp != null) imp.i(tag, format, params); else Log.i(tag, text(format, params));
    }

    public static void d(String tag, String format, Object... params) {
        if (imp != null) imp.d(tag, format, params); else Log.d(tag, text(format, params));
    }

    public static void w(String tag, String format, Object... params) {
        if (imp != null) imp.w(tag, format, params); else Log.w(tag, text(format, params));
    }

    public static void e(String tag, String format, Object... params) {
        if (imp != null) imp.e(tag, format, params); else Log.e(tag, text(format, params));
    }
}
