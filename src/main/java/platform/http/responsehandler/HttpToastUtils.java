/*
 * Each method only posts a Runnable to the main looper and returns at once; ToastUtils runs there
 * later, so the toast appears after the caller has moved on.
 */
package platform.http.responsehandler;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.StringRes;

import platform.android.util.ToastUtils;

/**
 * Toasts for request outcomes. Requests end on any thread, so the toast is posted to the main
 * thread.
 */
public class HttpToastUtils {
    /**
     * One Handler serves all three methods, so toasts show in the order they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }

    public static void show(@StringRes final int resId) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(resId);
            }
        });
    }

    public static void showCenter(final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showCenter(msg);
            }
        });
    }
}
