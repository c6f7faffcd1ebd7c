/*
 * Treats any non-null path containing "Screenshots", case-sensitive, as a screenshot.
 */
package cn.lorriren.utils;

public final class ImportUtil {
    public static boolean isScreenShot(String path) {
        if (path == null) {
            return false;
        }
        if (path.contains("Screenshots")) {
            return true;
        }
        return false;
    }
}
