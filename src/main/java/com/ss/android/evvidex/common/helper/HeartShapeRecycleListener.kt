package com.ss.android.evvidex.common.helper

import android.widget.ImageView

/**
 * Keeps the heart views of a HeartShapeHelper for reuse.
 */
interface HeartShapeRecycleListener {
    fun put(imageView: ImageView?)
    fun get(): ImageView?
    fun clearViewByRecycleKey()
}
