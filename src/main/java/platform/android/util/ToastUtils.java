/*
 * Shows toasts through one shared Toast in sToast, canceling the one still showing before each new
 * one appears. Every toast built here goes through hook, which uses fields resolved once in the
 * static block to replace the handler inside the toast's internal mTN object with a wrapper that
 * drops exceptions thrown while dispatching. Resource-id overloads resolve text through the
 * Application from NanoInject. The public show and showCenter variants funnel into the
 * showInternal overloads, which create, configure and show the toast.
 */
package platform.android.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.lang.reflect.Field;

import platform.nanoinject.NanoInject;

public class ToastUtils {

    private static Field sField_TN_Handler;
    private static Field sField_TN;

    static {
        // If either lookup fails, the fields stay null; hook's get then throws, its catch absorbs
        // that, and toasts show unhooked.
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {
        }
    }

    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // The wrapper keeps the original handler as its delegate, so message handling is
            // unchanged apart from swallowed exceptions.
            sField_TN_Handler.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, CharSequence msg, int duration) {
        // This toast is not stored in sToast, so later shared-toast calls do not cancel it.
        Toast toast = Toast.makeText(context, msg, duration);
        hook(toast);
        toast.show();
    }

    /**
     * Most recent toast from showInternal; each call cancels it and replaces it with a fresh
     * instance.
     */
    private static Toast sToast;

    private static void showInternal(@StringRes int resId, int duration) {
        Application context = NanoInject.instance().get(Application.class);
        String msg = context.getResources().getString(resId);
        showInternal(msg, duration);
    }

    private static Toast showInternal(CharSequence msg, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = createToast();
        sToast.setText(msg);
        sToast.setDuration(duration);
        sToast.show();
        return sToast;
    }

    private static void showInternal(int resId, int gravity, int duration) {
        Application context = NanoInject.instance().get(Application.class);
        String msg = context.getResources().getString(resId);
        showInternal(msg, gravity, duration);
    }

    private static void showInternal(String msg, int gravity, int duration) {
        showInternal(msg, gravity, 0, duration);
    }

    private static void showInternal(String msg, int gravity, int offY, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = createToast();
        sToast.setText(msg);
        // The x offset is fixed at 0 and the y offset comes from the caller; showLowerCenter
        // passes 400.
        sToast.setGravity(gravity, 0, offY);
        sToast.setDuration(duration);
        sToast.show();
    }

    @SuppressLint("ShowToast")
    private static Toast createToast() {
        Application application = NanoInject.instance().get(Application.class);
        // Borrows the view that a throwaway makeText toast with empty text builds, giving the new
        // toast the standard layout that setText fills.
        View view = Toast.makeText(application, "", Toast.LENGTH_SHORT).getView();
        Toast toast = new Toast(application);
        toast.setView(view);
        hook(toast);
        return toast;
    }

    public static Toast show(CharSequence msg) {
        // Only this overload returns the shown toast; the others return nothing.
        return showInternal(msg, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence msg, int duration) {
        showInternal(msg, duration);
    }

    public static void show(@StringRes int resId) {
        showInternal(resId, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId, int duration) {
        showInternal(resId, duration);
    }

    public static void showCenter(@StringRes int resId) {
        Application application = NanoInject.instance().get(Application.class);
        String msg = application.getString(resId);
        showCenter(msg);
    }

    public static void showCenter(String msg) {
        showInternal(msg, Gravity.CENTER_VERTICAL, Toast.LENGTH_LONG);
    }

    public static void showLowerCenter(String msg) {

        showInternal(msg, Gravity.CENTER_VERTICAL, 400, Toast.LENGTH_LONG);
    }

    public static void showCenterVerticalWithOffset(String msg, int offY) {
        showInternal(msg, Gravity.CENTER_VERTICAL, offY, Toast.LENGTH_LONG);
    }
    /**
     * Unlike the other showCenter variants, this one uses the caller's duration instead of
     * LENGTH_LONG.
     */
    public static void showCenter(@StringRes int resId, int duration) {
        showInternal(resId, Gravity.CENTER_VERTICAL, duration);
    }
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the toast.
     */
    static class SafelyHandlerWrapper extends Handler {

        private Handler impl;

        public SafelyHandlerWrapper(Handler impl) {
            this.impl = impl;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a message's callback or handleMessage, which forwards
                // to the original handler. Any Exception there is dropped, while Errors still
                // propagate.
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }
}
