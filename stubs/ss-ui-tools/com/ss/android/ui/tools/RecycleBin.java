// Stand-in for ByteDance's UI tools (com.ss.android.ui.tools.RecycleBin): pools of spare objects (views) by key.
package com.ss.android.ui.tools;

import android.util.SparseArray;

import java.util.ArrayDeque;

public class RecycleBin<T> {
    private final SparseArray<ArrayDeque<T>> pools = new SparseArray<>();

    public void put(int key, T item) {
        if (item == null) return;
        ArrayDeque<T> pool = pools.get(key);
        if (pool == null) {
            pool = new ArrayDeque<>();
            pools.put(key, pool);
        }
        pool.push(item);
    }

    /** Takes one item out of the key's pool, or null when the pool is empty. */
    public T get(int key) {
        ArrayDeque<T> pool = pools.get(key);
        return pool == null ? null : pool.poll();
    }

    public void clear(int key) {
        pools.remove(key);
    }

    public void clear() {
        pools.clear();
    }
}
