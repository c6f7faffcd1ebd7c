package com.ss.android.evvidex.common.util.glide;

import android.content.Context;

import com.ss.android.evvidex.application.EvviDexApplication;

import java.io.File;

/**
 * The app's cache folders: the external cache when there is one, else the internal cache.
 */
public class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "uil-images";
    private static final String THUMB_DIR_NAME = "thumb";

    public static File getCacheDirectory(Context context) {
        File dir = getExternalCacheDir(context);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    /** The external cache folder, made when missing; null when there is none. */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getIndividualCacheDirectory(Context context) {
        return getIndividualCacheDirectory(context, INDIVIDUAL_DIR_NAME);
    }

    /** A named folder under the cache folder, made when missing. */
    public static File getIndividualCacheDirectory(Context context, String cacheDir) {
        File appCacheDir = getCacheDirectory(context);
        File individualCacheDir = new File(appCacheDir, cacheDir);
        if (!individualCacheDir.exists() && !individualCacheDir.mkdirs()) {
            return appCacheDir;
        }
        return individualCacheDir;
    }

    public static File getThumbCacheDir() {
        return getIndividualCacheDirectory(EvviDexApplication.instance(), THUMB_DIR_NAME);
    }
}
