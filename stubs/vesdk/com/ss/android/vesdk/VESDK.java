// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.vesdk;

import android.content.Context;

import java.io.File;

public final class VESDK {
    private static String sWorkspace;
    private static byte sLogLevel;

    private VESDK() {
    }

    public static void init(Context context, String workspace) {
        sWorkspace = workspace;
        new File(workspace).mkdirs();
    }

    public static void setLogLevel(byte level) {
        sLogLevel = level;
    }
}
