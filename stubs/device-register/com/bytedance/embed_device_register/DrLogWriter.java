// Stand-in for the ByteDance device-register SDK's log writer (com.bytedance.embed_device_register.DrLogWriter),
// not served; its default writer, DrLogWriter.a, writes to android.util.Log.
package com.bytedance.embed_device_register;

import android.util.Log;

public interface DrLogWriter {
    void logD(String tag, String msg, Throwable t);

    void logE(String tag, String msg, Throwable t);

    class a implements DrLogWriter {
        @Override
        public void logD(String tag, String msg, Throwable t) {
            Log.d(tag, msg, t);
        }

        @Override
        public void logE(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }
    }
}
