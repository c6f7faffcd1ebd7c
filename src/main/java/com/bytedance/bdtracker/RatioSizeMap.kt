/*
 * Groups camera sizes by aspect ratio, each ratio holding its sizes in a TreeSet ordered by
 * Size.compareTo.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.camera.AspectRatio
import java.util.SortedSet
import java.util.TreeSet

/**
 * 分辨率尺寸集合
 */
class RatioSizeMap {

    private var ratioSizes = ArrayMap<AspectRatio, SortedSet<Size>>()

    val ratios: Set<AspectRatio>
        get() = ratioSizes.keys

    /**
     * Adds the size under the first existing ratio that matches it, or else under a new ratio
     * built from its width and height; returns false only when that matching set already holds an
     * equal size.
     */
    fun addSize(size: Size): Boolean {
        var result = true
        for (ratio in ratioSizes.keys) {
            if (ratio.matches(size)) {
                val sizes = ratioSizes[ratio]
                if (sizes != null && sizes.contains(size)) {
                    result = false
                } else
                    sizes?.add(size)

                return result
            }
        }
        val sizes = TreeSet<Size>()
        sizes.add(size)
        ratioSizes[AspectRatio.of(size.width, size.height)] = sizes
        return result
    }

    fun getSizes(ratio: AspectRatio): SortedSet<Size>? {
        return ratioSizes[ratio]
    }

    fun clear() {
        ratioSizes.clear()
    }

    /**
     * Builds a fresh map of the kept ratios instead of removing keys during iteration; a set read
     * from ratios earlier still views the old map.
     */
    fun retainRatios(others: Set<AspectRatio>) {
        val currentRatios = ratioSizes.keys
        val retained = ArrayMap<AspectRatio, SortedSet<Size>>()
        currentRatios.forEach {
            if (others.contains(it)) {
                retained[it] = ratioSizes[it]
            }
        }
        ratioSizes = retained
    }
}
