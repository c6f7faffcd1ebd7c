/*
 * Static pass-throughs to VideoSdkCore, one per setting, each forwarding its argument unchanged
 * and returning nothing. The @RestrictTo LIBRARY scope marks these for use within the same
 * library, so lint flags callers elsewhere. Call order, including whether init must come first, is
 * left to VideoSdkCore.
 */
package com.ss.android.vesdk;

import android.content.Context;

import androidx.annotation.RestrictTo;

import com.bef.effectsdk.ResourceFinder;
import com.ss.android.medialib.VideoSdkCore;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RecorderCompat {
    /**
     * Takes the Context the SDK core is initialised with; nothing in this class records whether it
     * has been called.
     */
    public static void videoSdkCore_init(Context context) {
        VideoSdkCore.init(context);
    }

    public static void videoSdkCore_setEnableAssetManager(boolean enable) {
        VideoSdkCore.setEnableAssetManager(enable);
    }

    public static void videoSdkCore_setResourceFinder(ResourceFinder finder) {
        VideoSdkCore.setResourceFinder(finder);
    }

    public static void videoSdkCore_setAmazingShareDir(String amazingShareDir) {
        VideoSdkCore.setAmazingShareDir(amazingShareDir);
    }

    public static void videoSdkCore_setEffectLogLevel(int logLevel) {
        VideoSdkCore.setEffectLogLevel(logLevel);
    }

    public static void videoSdkCore_setEffectMaxMemoryCache(int maxMemCacheSize) {
        VideoSdkCore.setEffectMaxMemoryCache(maxMemCacheSize);
    }

    public static void videoSdkCore_setEffectJsonConfig(String json) {
        VideoSdkCore.setEffectJsonConfig(json);
    }

    public static void videoSdkCore_setABbUseBuildinAmazing(boolean enable) {
        VideoSdkCore.setABbUseBuildinAmazing(enable);
    }

    public static void videoSdkCore_setLogLevel(int level) {
        VideoSdkCore.setLogLevel(level);
    }

    public static void videoSdkCore_enableGLES3(boolean enable) {
        VideoSdkCore.enableGLES3(enable);
    }

}
