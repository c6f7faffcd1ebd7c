/*
 * Forwards toasts to platform.android.util.ToastUtils; the context forms pass Toast.LENGTH_SHORT.
 */
package com.ss.android.evvidex.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts, shown through platform.android.util.ToastUtils.
 */
public class ToastUtils {

    public static void show(CharSequence msg) {
        platform.android.util.ToastUtils.show(msg);
    }

    public static void showCenter(String msg) {
        platform.android.util.ToastUtils.showCenter(msg);
    }

    public static void showToast(Context context, CharSequence msg) {
        platform.android.util.ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToastDefault(Context context, CharSequence msg) {
        // Unlike showToast, this skips a null context instead of passing it on, so the call does
        // nothing when the page has no context.
        if (context != null) {
            platform.android.util.ToastUtils.showToast(context, msg, Toast.LENGTH_SHORT);
        }
    }
}
