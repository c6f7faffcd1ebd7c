package com.ss.android.evvidex;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's own last crash handler, as Android's runtime has one under every app: crash reporters (Bugly) hand a
 * crash on to it instead of ending the process. Here it prints the crash and the run goes on. Surefire's listener
 * sets it afresh as each test starts, as each start of the app is a new process: the crash reporters that another
 * test's application (in another sandbox) chained above it don't stay under the next one's.
 */
public class HostCrashHandler extends RunListener {

    static void install() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> throwable.printStackTrace());
    }

    @Override
    public void testStarted(Description description) {
        install();
    }
}
