// Stand-in for the Npth crash-reporting SDK (com.bytedance.crash), not served: builds crash records from the app's
// context and hands them to a local upload queue; there is no crash server here.
package com.bytedance.crash;

import android.content.Context;

import com.bytedance.crash.java.ICrashDisposer;
import com.bytedance.crash.launch.LaunchCrash;
import com.bytedance.crash.runtime.CrashContextWatcher;

/** Sets up the crash context and, with launch crashes on, catches uncaught exceptions for LaunchCrash. */
public final class Npth {
    private static volatile boolean sInit;

    private Npth() {
    }

    public static synchronized void init(Context context, ICommonParams params, boolean nativeCrash,
                                         boolean javaCrash, boolean launchCrash, boolean anrCrash) {
        if (sInit) return;
        sInit = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NpthState.init(app, params);
        CrashContextWatcher.init(app, params);
        if (launchCrash) {
            installHandler(new LaunchCrash(app));
        }
    }

    private static void installHandler(final ICrashDisposer disposer) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                if (disposer.needDisposeException(throwable)) disposer.disposeException(thread, throwable);
            } catch (Throwable ignored) {
            }
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }

    public static boolean isInit() {
        return sInit;
    }
}
