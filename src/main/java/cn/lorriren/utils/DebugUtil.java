package cn.lorriren.utils;

/**
 * Step timing for the recognition and moment pipelines: each step is logged with the time since
 * the last begin or step on the same thread.
 */
public final class DebugUtil {
    private static final String TAG = "EP_Debug";
    private static final ThreadLocal<Long> sLast = new ThreadLocal<>();

    private DebugUtil() {
    }

    public static void printBegin(String msg) {
        sLast.set(System.currentTimeMillis());
        LogUtils.d(TAG, "begin " + msg);
    }

    public static void printStep(String msg) {
        LogUtils.d(TAG, msg + " +" + elapsed() + "ms");
    }

    public static void printEnd(String msg) {
        LogUtils.d(TAG, "end " + msg + " +" + elapsed() + "ms");
        sLast.remove();
    }

    private static long elapsed() {
        long now = System.currentTimeMillis();
        Long last = sLast.get();
        sLast.set(now);
        return last == null ? 0 : now - last;
    }
}
