package com.bytedance.bdtracker

import android.view.Surface
import android.view.View

/**
 * A view that shows the camera's frames: it keeps its current size and tells its listener when
 * its surface is ready or has changed.
 */
abstract class CameraPreview {

    private var width = 0
    private var height = 0

    /** Runs each time the preview's surface becomes ready or changes size. */
    var readyListener: (() -> Unit)? = null

    abstract val output: Any

    abstract val view: View

    abstract val outputType: Class<*>

    abstract val surface: Surface

    abstract fun isReady(): Boolean

    abstract fun setBufferSize(width: Int, height: Int)

    abstract fun setDisplayRotation(rotation: Int)

    protected fun setPreviewSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun previewWidth(): Int = width

    fun previewHeight(): Int = height

    protected fun notifyReady() {
        readyListener?.invoke()
    }
}
