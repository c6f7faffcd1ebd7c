// Stand-in for ByteDance's common utility library (com.bytedance.common.utility.collection.WeakContainer):
// a set that holds its items weakly.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WeakContainer<T> implements Iterable<T> {
    private final Map<T, Boolean> items = new WeakHashMap<>();

    public void add(T item) {
        if (item != null) items.put(item, Boolean.TRUE);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> copy = new ArrayList<>(items.keySet());
        return Collections.unmodifiableList(copy).iterator();
    }
}
