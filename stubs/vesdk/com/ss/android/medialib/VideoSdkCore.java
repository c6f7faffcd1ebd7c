// Stand-in for the VE video editor SDK (com.ss.android.vesdk, com.ss.android.medialib, com.ss.android.ttve,
// com.bef.effectsdk), not served: no editor engine runs here; it keeps settings, and compiling a movie writes a
// placeholder file at its output and reports done.
package com.ss.android.medialib;

import android.content.Context;

import com.bef.effectsdk.ResourceFinder;

public final class VideoSdkCore {
    private static Context sContext;
    private static ResourceFinder sResourceFinder;
    private static String sAmazingShareDir;
    private static String sEffectJsonConfig;
    private static boolean sEnableAssetManager;
    private static boolean sBuildinAmazing;
    private static boolean sGLES3;
    private static int sEffectLogLevel;
    private static int sEffectMaxMemoryCache;
    private static int sLogLevel;

    private VideoSdkCore() {
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static void setEnableAssetManager(boolean enable) {
        sEnableAssetManager = enable;
    }

    public static void setResourceFinder(ResourceFinder finder) {
        sResourceFinder = finder;
    }

    public static void setAmazingShareDir(String dir) {
        sAmazingShareDir = dir;
    }

    public static void setEffectLogLevel(int level) {
        sEffectLogLevel = level;
    }

    public static void setEffectMaxMemoryCache(int size) {
        sEffectMaxMemoryCache = size;
    }

    public static void setEffectJsonConfig(String json) {
        sEffectJsonConfig = json;
    }

    public static void setABbUseBuildinAmazing(boolean enable) {
        sBuildinAmazing = enable;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void enableGLES3(boolean enable) {
        sGLES3 = enable;
    }
}
