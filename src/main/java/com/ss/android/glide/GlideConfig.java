/*
 * Global mutable static settings; image log level defaults to 2, Stetho off.
 */
package com.ss.android.glide;

public class GlideConfig {
    public static int IMAGE_LOG_LEVEL = 2;
    public static boolean OPEN_STETHO = false;
    public static boolean IS_DEBUG;
}
