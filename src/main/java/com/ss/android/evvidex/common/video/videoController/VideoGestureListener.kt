/*
 * Callbacks for video gestures: a single tap, and a horizontal drag reported through start, deltaX
 * and end.
 */
package com.ss.android.evvidex.common.video.videoController

/**
 * 用来处理横向拖动的回调，上层组件进行界面和逻辑的处理
 */
interface VideoGestureListener {
    /**
     *处理单击
     */
    fun onSingleTap()

    /**
     *处理横向拖动
     */
    fun onHorizontalScroll(deltaX: Float)

    fun onStartScroll()

    fun onEndScroll()
}
