// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.ttve.monitor;

public final class TEMonitor {
    private static boolean sEnabled;

    private TEMonitor() {
    }

    public static void setSDKMonitorEnable(boolean enable) {
        sEnabled = enable;
    }
}
