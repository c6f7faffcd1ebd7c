package com.ss.android.evvidex;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's own last crash handler, as Android's runtime has one under every app: crash reporters (Bugly) hand a
 * crash on to it instead of ending the process. Here it prints the crash and the run goes on. Surefire's listener.
 */
public class HostCrashHandler extends RunListener {

    static void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> throwable.printStackTrace());
        }
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }
}
