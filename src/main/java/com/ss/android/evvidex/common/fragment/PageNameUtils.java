/*
 * Resolves a class to its screen name: a PageNameMap entry wins, and otherwise the class's
 * PageName annotation value is used. When DEBUG is set, each path logs its lookup time in
 * microseconds, measured from the static startTime.
 */
package com.ss.android.evvidex.common.fragment;

import android.util.Log;

import org.jetbrains.annotations.NotNull;

public class PageNameUtils {

    private static boolean DEBUG;

    public static String getName(@NotNull Class<?> depClass) {
        if (DEBUG) {
            startTime = System.nanoTime();
        }
        String cache = PageNameMap.map.get(depClass);
        if (cache != null) {
            if (DEBUG) {
                long useTime = System.nanoTime() - startTime;
                Log.v("PageNameUtils", "use cache " + depClass.getCanonicalName() + " " + cache + " " + useTime / 1000 + "us");
            }
            return cache;
        }

        if (DEBUG) {
            startTime = System.nanoTime();
        }
        PageName pageName = depClass.getAnnotation(PageName.class);
        // A class with neither a map entry nor the annotation yields an empty string, never null.
        String name = pageName != null ? pageName.value() : "";
        if (DEBUG) {
            long useTime = System.nanoTime() - startTime;
            Log.v("PageNameUtils", "use reflect " + depClass.getCanonicalName() + " " + name + " " + useTime / 1000 + "us");
        }
        return name;
    }

    static private long startTime;

}
