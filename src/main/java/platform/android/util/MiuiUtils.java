/*
 * Static helpers that read device state: system properties via reflection on the hidden
 * SystemProperties class or via a getprop child process, global settings via the content resolver,
 * a framework dimension resource, and the Build manufacturer and model strings. Most checks catch
 * their failures and return false or null instead of throwing. Only the reflective property reader
 * keeps state: a one-entry cache of the last key and its value, held in two volatile fields.
 * flushStackLocalLeaks stands apart and installs a recurring idle callback on a given looper.
 */
package platform.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiuiUtils {

    /**
     * Value last read by getSystemPropertyByReflect; it is served from the cache only when it is
     * non-empty.
     */
    private static volatile String miuiBuildVersion;

    /**
     * Key that the cached value above was read for.
     */
    private static volatile String miuiBuildVersionKey;

    public static boolean hasMIUINotchInScreen() {
        Class c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String result = (String) get.invoke(c, new Object[]{"ro.miui.notch"});
            // An empty or missing property means no notch. A non-numeric value makes parseInt
            // throw, and the catch turns that into false, so only the exact value 1 gives true.
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            //0 表示未开启刘海屏，1 表示 开启
            return Integer.parseInt(result) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getMIUINotchSize(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework package has no dimen of that name, so the
        // size stays 0 px.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isForceHideNotch(Context application) {
        // A missing setting defaults to 0, and only the exact value 1 counts as forced.
        return Settings.Global.getInt(application.getContentResolver(), "force_black", 0) == 1;
    }

    public static String getSystemPropertyByReflect(String key) {
        // A cache hit needs the same key and a non-empty value. For example, reading key a and
        // getting x caches both, a second read of a returns x without reflection, and a read of b
        // overwrites the entry.
        if (!TextUtils.isEmpty(miuiBuildVersion) && TextUtils.equals(key, miuiBuildVersionKey)) {
            return miuiBuildVersion;
        }
        String ret = null;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;

            //参数
            Object[] params = new Object[1];

            params[0] = key;

            Method get = SystemProperties.getDeclaredMethod("get", typeArgs);
            // SystemProperties.get is static, so the target object passed to invoke is ignored.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is cached even when it is null after an exception; the isEmpty check above
        // keeps such an entry from ever being returned.
        miuiBuildVersionKey = key;
        miuiBuildVersion = ret;
        return ret;
    }

    public static String getSystemPropertyByRuntime(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Only the first line of getprop output is read; readLine gives null if the process
            // printed nothing.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            Log.e("lth", "Unable to read sysprop " + propName, ex);
            return null;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, including the early null returns, so the
            // reader is closed and the child process destroyed each time.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("lth", "Exception while closing InputStream", e);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static boolean isXiaomi() {

        try {
            String manufacturer = Build.MANUFACTURER;
            // equalsIgnoreCase lets case variants of the manufacturer string match; an empty
            // manufacturer falls through to false.
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")) {
                return true;
            }
        } catch (Throwable ignored) {

        }

        return false;
    }

    public static boolean isMix2() {
        try {
            String manufacturer = Build.MANUFACTURER;
            // contains matches any model string that includes the substring, including longer
            // model names.
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")
                    && Build.MODEL.contains("MIX 2")) {
                return true;
            }
        } catch (Throwable ignored) {

        }

        return false;
    }

    public static boolean isMi9() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("Xiaomi")
                    && Build.MODEL.contains("MI 9")) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    public static boolean isFullScreenOpen(Context context) {

        try {
            // Non-matching manufacturers return before the settings provider is queried.
            if (!isXiaomi()) {// miui only
                return false;
            }

            int gestureLine = Settings.Global.getInt(context.getContentResolver(),
                    "force_fsg_nav_bar", 0);
            // Any non-zero value counts as enabled, not only 1.
            return gestureLine != 0;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static void flushStackLocalLeaks(Looper looper) {
        // The handler is bound to the given looper, and post runs the runnable on that looper's
        // thread, so Looper.myQueue below is that looper's queue.
        final Handler handler = new Handler(looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // Returning true keeps the idle handler registered. Each time the queue
                        // goes idle, it schedules another empty message one second out. The
                        // handler has no handleMessage override, so the message only wakes the
                        // queue.
                        handler.sendMessageDelayed(handler.obtainMessage(), 1000);
                        return true;
                    }
                });
            }
        });
    }
}
