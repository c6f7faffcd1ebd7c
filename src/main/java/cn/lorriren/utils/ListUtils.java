/*
 * Converts boxed Long and Integer lists to primitive arrays in list order, with isEmpty as the
 * shared null-or-empty guard for both converters.
 */
package cn.lorriren.utils;

import java.util.Collection;
import java.util.List;

public class ListUtils {
    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    public static long[] longListToArray(List<Long> ids) {
        if (ListUtils.isEmpty(ids)) {
            return new long[] {};
        }

        long[] copyIds = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            copyIds[i] = ids.get(i);
        }
        return copyIds;
    }

    public static int[] intListToArray(List<Integer> ids) {
        if (ListUtils.isEmpty(ids)) {
            // A null or empty list yields null here, whereas longListToArray returns a zero-length
            // array for the same input.
            return null;
        }

        int[] copyIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            copyIds[i] = ids.get(i);
        }
        return copyIds;
    }
}
